/*
 * Concrete BaseDialog that supplies the message-dialog layout, which the base constructor inflates
 * before it looks up the message view.
 */
package app.dialog;

import android.content.Context;

import app.ui.dialog.LayoutRes;

public class SimpleMessageDialog extends BaseDialog {

    @Override
    public int getLayoutResId() {
        return LayoutRes.messageDialog;
    }

    public SimpleMessageDialog(Context context, String message) {
        super(context, message);
    }
}
