/*
 * Fixed integer constants named for a normal style and a theme style; nothing shown here reads
 * them.
 */
package app.ui.dialog;

public final class StyleIds {

    public static final int normalStyle = 2131820635;
    public static final int themeStyle = 2131820637;

}
