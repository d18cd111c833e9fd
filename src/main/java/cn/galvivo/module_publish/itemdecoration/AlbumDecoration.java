/*
 * Sets per-item spacing for a grid RecyclerView whose offsets treat it as three columns, giving
 * each cell side gaps by its column and a bottom gap under every row.
 */
package cn.galvivo.module_publish.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

public class AlbumDecoration extends RecyclerView.ItemDecoration{

    public int horizontalSpacing = DensityUtils.dp2px(2.0f); //列间距
    public int verticalSpacing = DensityUtils.dp2px(2.0f);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);

        // Assumes three items per row, so position 7 is column 1. NO_POSITION (-1) gives -1 % 3 =
        // -1 in Java, which falls through to the last branch.
        int column = (position % 3);

        if (column == 0) {
            outRect.left = 0;
            outRect.right = horizontalSpacing / 2;
        } else if (column == 1) {
            outRect.left = horizontalSpacing / 2;
            outRect.right = 0;
        } else {
            outRect.left = horizontalSpacing;
            outRect.right = 0;
        }

        outRect.top = 0;
        outRect.bottom = verticalSpacing;

    }
}
