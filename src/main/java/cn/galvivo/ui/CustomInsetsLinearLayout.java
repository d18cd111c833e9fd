/*
 * Extends LinearLayout with a four-element int array, zero-filled at creation, that getInsets
 * exposes. Nothing in this class reads or writes the array.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Description: custom insets linear layout
 */
public class CustomInsetsLinearLayout extends LinearLayout {

    // insets
    public int[] insets = new int[4];

    public CustomInsetsLinearLayout(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
    }

    public final int[] getInsets() {
        // Returns the field array itself, so writes by callers change the stored insets.
        return insets;
    }

    public CustomInsetsLinearLayout(Context aContext, AttributeSet attrs, int aDefStyleAttr) {
        super(aContext, attrs, aDefStyleAttr);
    }
}
