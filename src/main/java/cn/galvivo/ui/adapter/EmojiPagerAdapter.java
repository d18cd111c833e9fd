/*
 * Splits an array of emoji code points into ViewPager pages, each page a seven-column RecyclerView
 * grid. instantiateItem builds a fresh grid per page and tags its adapter with the page number.
 * The inner adapter maps each cell to an emoji index, a trailing delete cell or a blank cell. A
 * cell holder's click reports either the emoji text or a delete request to the shared listener.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.galvivo.utils.EmojiUtils;

import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

public class EmojiPagerAdapter extends PagerAdapter {

    // emojis per page; each page shows one extra cell for the delete button
    public int pageSize = 20;

    public Context context;
    /**
     * Read only when a cell holder is created, so it must be set before the grids build their
     * cells; at 0 or below the layout's own cell height is kept.
     */
    public int gridHeight;
    public int[] emojiCodes;
    public OnEmojiClickListener listener;

    public EmojiPagerAdapter(Context context, int[] emojiCodes) {
        this.context = context;
        this.emojiCodes = emojiCodes;
    }

    @Override
    public int getCount() {
        // Example: 45 emojis over pages of 20 gives ceil(2.25) = 3 pages; an empty array gives 0
        // pages.
        return (int) Math.ceil(emojiCodes.length * 1F / pageSize);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object returned by instantiateItem is the RecyclerView itself, so it can be
        // cast back to a View and removed here.
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(context);
        // Seven columns over pageSize + 1 = 21 cells give three full rows, which is why each cell
        // is a third of gridHeight.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        EmojiGridAdapter gridAdapter = new EmojiGridAdapter();
        gridAdapter.page = position;
        recyclerView.setAdapter(gridAdapter);

        container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    public void setListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public interface OnEmojiClickListener {

        void onEmojiSelected(CharSequence emojiCodes);

        void onDeleteClick();

    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;
        public ImageView deleteView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(IdRes.emojiText);
            deleteView = itemView.findViewById(IdRes.emojiDelete);

            if (gridHeight > 0) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = (int) (gridHeight / 3F);
                itemView.setLayoutParams(params);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cell's role is read from which child is visible. A blank cell has both children
            // GONE, so tapping it does nothing.
            if (listener != null) {
                if (textView.getVisibility() == View.VISIBLE) {
                    listener.onEmojiSelected(textView.getText());
                } else if (deleteView.getVisibility() == View.VISIBLE) {
                    listener.onDeleteClick();
                }
            }
        }

    }

    public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

        public int page;

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(LayoutRes.emojiItem, parent, false);
            return new EmojiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            // Example: page 2, position 5 maps to emoji index 45.
            int index = page * pageSize + position;
            // Position pageSize (the 21st cell) is always the delete button, even on a last page
            // that is only partly filled.
            if (position == pageSize) {
                holder.textView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.VISIBLE);
            } else if (index >= emojiCodes.length) {
                holder.textView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
            } else {
                holder.textView.setVisibility(View.VISIBLE);
                holder.deleteView.setVisibility(View.GONE);
                holder.textView.setText(EmojiUtils.INS.getEmojiStringByUnicode(emojiCodes[index]));
            }
        }

        @Override
        public int getItemCount() {
            return pageSize + 1;
        }

    }



}
