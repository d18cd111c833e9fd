/*
 * Fixed integer constants named for title, body and footer text styles; nothing shown here reads
 * them.
 */
package app.ui.dialog;

public final class TextStyleIds {

    public static final int titleStyle = 2131886315;
    public static final int bodyStyle = 2131886317;
    public static final int footerStyle = 2131886318;

}
