/*
 * Builds a full-width, untitled list dialog from the inherited items. In onCreate it sets the
 * layout, widens the window to the screen width, then adds one TextView per Label with dividers
 * between the rows. Tapping a row passes its Label to the listener, if one is set, and then closes
 * the dialog. Because the rows are built only in onCreate, items changed after the first show do
 * not appear.
 */
package cn.galvivo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import app.util.DensityUtils;

import style.Label;

import app.AppContext;

public class ListDialog2 extends BaseListDialog {

    public ListDialog2(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.listDialog2);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The screen width comes from the application context, not the dialog's context.
        params.width = DensityUtils.getScreenWidth(AppContext.INSTANCE.getAppContext());
        window.setAttributes(params);

        LinearLayout container = findViewById(IdRes.listContainer);
        for (int i = 0; i < items.size(); i++) {
            final Label label = items.get(i);
            // Inflating with attachToRoot false takes layout params from the container without
            // adding the row, so the divider can be inserted first.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(LayoutRes.listItem, container, false);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(label);
                    }
                    // The dialog closes on every tap, whether or not a listener is set.
                    dismiss();
                }
            });
            textView.setText(label.getName());
            textView.setTextColor(label.getTextColor());
            // Inside the loop i is always below items.size(), so only i != 0 decides. Every row
            // but the first gets a divider above it, so three items give two dividers.
            if (i < items.size() && i != 0) {
                View view = LayoutInflater.from(context).inflate(LayoutRes.listDivider, container, false);
                container.addView(view);
            }
            container.addView(textView);
        }

        getWindow().setBackgroundDrawableResource(DrawableRes2.dialogBackground);
    }

}
