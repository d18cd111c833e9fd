/*
 * Spaces the cells of a three-column RecyclerView grid, converting the spacing fields to pixels
 * with DialogUtils.toPixels on each call.
 */
package com.example.module_publish.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import common.DialogUtils;

public class AlbumDecoration extends RecyclerView.ItemDecoration {

    public int horizontalSpacing = 2;
    public int verticalSpacing = 2;

    @Override
    public void getItemOffsets(@NonNull  Rect rect, @NonNull  View view, @NonNull  RecyclerView parent, @NonNull  RecyclerView.State state) {
        // three columns: outer edges get no spacing
        int i = parent.getChildAdapterPosition(view) % 3;
        // Column comes from adapter position mod 3, so positions 0, 3, 6 land here and 4 lands in
        // column 1; RecyclerView's NO_POSITION (-1) gives -1, which falls into the else branch.
        if (i == 0) {
            rect.left = 0;
            rect.right = DialogUtils.toPixels(horizontalSpacing);
        } else if (i == 1) {
            rect.left = DialogUtils.toPixels(horizontalSpacing);
            rect.right = DialogUtils.toPixels(horizontalSpacing);
        } else {
            rect.left = DialogUtils.toPixels(horizontalSpacing);
            rect.right = 0;
        }
        // Only the bottom is padded, so rows are separated below each cell and the first row has
        // no top gap.
        rect.top = 0;
        rect.bottom = DialogUtils.toPixels(verticalSpacing);
    }
}
