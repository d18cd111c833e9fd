/*
 * Shows album directories as rows with a cover, name, item count and check mark, and keeps one of
 * them marked as selected. setDirectories swaps in a list and keeps the remembered index in range.
 * Tapping a row moves the selected flag from the remembered index to the tapped row, redraws every
 * row, and posts that directory's title on the default EventBus as a TextHolder.
 */
package cn.galvivo.module_publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import res.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import app.media.model.MediaInfo2;

import org.greenrobot.eventbus.EventBus;

import app.text.TextHolder;

import app.util.DensityUtils;
import app.util.ImageLoader;

public class DirectoryListAdapter extends RecyclerView.Adapter<DirectoryListAdapter.DirectoryHolder>{

    /**
     * A null list gives zero rows; the adapter sets the selected flags on the caller's list
     * itself.
     */
    public List<MediaInfo2> directories;

    //记录当前Item选中的状态
    public int selectedPosition = 0;

    public Context context;

    public DirectoryListAdapter(Context context) {
        this.context = context;
    }

    public void setDirectories(List<MediaInfo2> directories) {
        this.directories = directories;
        // The index is reset when it would point past the new list: an index of 5 with a 3-item
        // list becomes 0, and so does any index when the list is null.
        if (directories == null || selectedPosition >= directories.size()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final DirectoryHolder holder, int position) {
        // A null entry returns before any view of the holder is touched.
        final MediaInfo2 info = directories.get(holder.getAdapterPosition());
        if(info == null) {
            return;
        }
        //加载封面
        ImageLoader.loadSized(context, info.url, DensityUtils.dp2px(100.0F), DensityUtils.dp2px(100.0F),
                DrawableIds.PLACEHOLDER, holder.coverView
        );
        holder.countView.setText(info.count+""); //加载数量
        holder.nameView.setText(info.title);

        // The check mark follows each item's own selected flag, so it only matches
        // selectedPosition while the click handler keeps the two in step.
        holder.checkView.setVisibility(info.selected ? View.VISIBLE : View.GONE);  //更新选中的状态

        // The click listener reads this tag back to learn which row was tapped.
        holder.container.setTag(holder.getAdapterPosition());  //记录当前的position
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将原来选中的置为未选中
                directories.get(selectedPosition).selected = false;
                //获取当前项的下标
                int curPosition = (int)v.getTag();
                //将当前item标记为选择
                directories.get(curPosition).selected = true;
                // The earlier selection is cleared through this index, so it must stay within the
                // list; setDirectories brings it back in range when a shorter list is set.
                selectedPosition = curPosition;

                // A full refresh is used because both the old row and the new row need their check
                // marks redrawn.
                notifyDataSetChanged();

                // 发消息
                EventBus.getDefault().post(new TextHolder(info.title));
            }
        });
    }

    @Override
    public int getItemCount() {
        return directories == null ? 0 : directories.size();
    }

    @NonNull
    @Override
    public DirectoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.ITEM_DIRECTORY, parent, false);
        return new DirectoryHolder(view);
    }

    public static class DirectoryHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView coverView;
        public TextView nameView;
        public TextView countView;
        public ImageView checkView;

        public DirectoryHolder(@NonNull View itemView) {
            super(itemView);
            // Each view is looked up once here, so binding only sets content.
            container = itemView.findViewById(ViewIds.CONTAINER);
            coverView = itemView.findViewById(ViewIds.COVER);
            nameView = itemView.findViewById(ViewIds.NAME);
            countView = itemView.findViewById(ViewIds.COUNT);
            checkView = itemView.findViewById(ViewIds.CHECK);
        }

    }
}
