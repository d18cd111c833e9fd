/*
 * Base for dialogs that show a list of Label items and report the tapped one. It stores the
 * context, removes the title bar, and holds the item list and click listener for subclasses to
 * read.
 */
package cn.galvivo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import style.Label;

public abstract class BaseListDialog extends Dialog {

    public Context context = null;

    public BaseListDialog(@NonNull Context context) {
        super(context);
        initContext(context);
    }

    public final void initContext(Context context) {
        this.context = context;
        // Window features must be requested before any content view is set. Calling this from the
        // constructor meets that rule for subclasses that set content in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public interface OnItemClickListener {

        void onItemClick(Label label);

    }

    public List<Label> items = new ArrayList<>();

    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference without copying it. Subclasses read it in onCreate, so it
     * should be set before the dialog is first shown.
     */
    public void setItems(List<Label> items) {
        this.items = items;
    }
}
