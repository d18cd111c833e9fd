/*
 * Holds attribute identifier arrays, with index constants pointing into App_Single; for example
 * App_Single_maxAspectRatio is 1, so it selects the second entry of that array.
 */
package app.resource;

public final class StyleableIds {
    public static final int[] App_Single = {16842948, 16842987, 16842993, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130969121, 2130969433, 2130969499, 2130969511};
    public static final int App_Single_autoSizePresetSizes = 2;
    public static final int App_Single_maxAspectRatio = 1;
    public static final int App_Single_resizeMode = 0;

    public static final int[] xPullScrollListView = {2130968637, 2130968639, 2130969077, 2130969083};
}
