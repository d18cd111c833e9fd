/*
 * Feeds a RecyclerView with media directories, each row showing a cover thumbnail, item count,
 * name and a check mark on the selected one. setDirectories supplies the list and finds the row
 * that starts selected. A row tap moves the selected flag, redraws all rows and posts a
 * BucketChangeEvent with the directory name on the default EventBus. Selection lives in the
 * DirectoryItem objects themselves, while selectedPosition tracks which index holds it.
 */
package com.example.module_publish.adapter;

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

import org.greenrobot.eventbus.EventBus;

import t2.DialogUtils;
import t2.ImageLoader;

import v5.DrawableIds;
import v5.LayoutIds;
import v5.ViewIds;

import w5.DirectoryItem;

import x5.BucketChangeEvent;

public class DirectoryListAdapter extends RecyclerView.Adapter<DirectoryListAdapter.DirectoryHolder> {

    public Context context;
    public List<DirectoryItem> directories;
    /**
     * Index of the item whose selected flag is true, used to clear that flag on the next tap.
     */
    public int selectedPosition = 0;

    public DirectoryListAdapter(Context context) {
        this.context = context;
    }

    public void setDirectories(List<DirectoryItem> directories){
        this.directories = directories;
        // Falls back to 0 when no item is selected or the list is null; the first selected item
        // wins, so with flags at indexes 2 and 5 selectedPosition becomes 2.
        selectedPosition = 0;
        if (directories != null) {
            for (int i = 0; i < directories.size(); i++) {
                DirectoryItem d = directories.get(i);
                if (d != null && d.selected) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DirectoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DirectoryHolder(LayoutInflater.from(context).inflate(LayoutIds.item_directory, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryHolder holder, int position) {
        // A null entry binds nothing, leaving whatever the recycled view showed before.
        DirectoryItem item = directories.get(holder.getAdapterPosition());
        if (item == null) {
            return;
        }
        // Covers load at 100dp square, converted to pixels, with a placeholder shown until the
        // image arrives.
        ImageLoader.loadImage(context, item.coverPath, DialogUtils.dp2px(100.0F), DialogUtils.dp2px(100.0F), DrawableIds.ic_placeholder, holder.coverView);
        holder.countView.setText(item.count + "");
        holder.nameView.setText(item.name);
        holder.checkView.setVisibility(item.selected ? View.VISIBLE : View.GONE);

        // The bind position is stored as a tag and read back in the click handler.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedPosition is reset by setDirectories whenever the list is replaced.
                directories.get(selectedPosition).selected = false;
                // Example: with selectedPosition 0, a tap on row 3 clears item 0's flag and sets
                // item 3's, and selectedPosition becomes 3. Every row then rebinds, so only row 3
                // shows the check.
                int pos = (int) v.getTag();
                directories.get(pos).selected = true;
                selectedPosition = pos;
                notifyDataSetChanged();
                // item is the one captured at bind time, and PhotoSelectActivity's subscriber
                // shows its name as the new title.
                EventBus.getDefault().post(new BucketChangeEvent(item.name));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setDirectories is
        // called.
        return null == directories ? 0 : directories.size();
    }

    public static class DirectoryHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView countView;
        public TextView nameView;
        public ImageView checkView;
        public LinearLayout container;

        public DirectoryHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.ll_container);
            coverView = itemView.findViewById(ViewIds.iv_cover);
            nameView = itemView.findViewById(ViewIds.tv_name);
            countView = itemView.findViewById(ViewIds.tv_count);
            checkView = itemView.findViewById(ViewIds.iv_check);
        }
    }
}
