/*
 * Animation resource ids that OptionSheetDialog loads for its enter and exit animations.
 */
package app.ui.dialog;

public final class AnimationIds {

    public static final int enterAnim = 2130771990;
    public static final int exitAnim = 2130771991;

}
