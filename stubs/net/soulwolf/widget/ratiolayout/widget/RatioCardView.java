// Stand-in for RatioLayout's RatioCardView (net.soulwolf.widget.ratiolayout, not served here): a CardView; the app sizes it itself, so no ratio attributes are read.
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class RatioCardView extends CardView {

    public RatioCardView(Context context) {
        super(context);
    }

    public RatioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
