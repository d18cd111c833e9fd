/*
 * Pops up a list of DialogListItem rows; tapping a row passes the item's id and position to the
 * optional listener and then dismisses the dialog. The constructor stores the items and context
 * and turns off the title bar. onCreate inflates the layout, binds the adapter, which also handles
 * clicks, and sets the background. When showAtTop is already true at that point, onCreate also
 * moves the window to the top right.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.module_chat.bean.DialogListItem;

import app.ui.AnimRes;
import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import java.util.List;

public class ListPopupDialog extends Dialog {

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(LayoutRes.dialog_list_popup);
      anchorView = findViewById(IdRes.popup_content);
      listView = findViewById(IdRes.list_view);
      listView.setAdapter(adapter = new DialogListAdapter());
      listView.setOnItemClickListener(adapter);

      Window win= getWindow();
      win.setBackgroundDrawableResource(DrawableRes2.popup_background);

      // onCreate runs when the dialog is first created, so showAtTop must be set before that to
      // take effect.
      if (showAtTop) positionWindow();
   }

   public class DialogListAdapter
      extends BaseAdapter implements AdapterView.OnItemClickListener {

      @Override
      public int getCount() { return items.size(); }
      @Override
      public DialogListItem getItem(int i) { return items.get(i); }
      @Override
      public long getItemId(int i) { return i; }

      @Override
      public View getView(int i, View convertView, ViewGroup parent) {
         DialogListItem item = getItem(i);
         // Recycled rows are reused as they are, which is why the divider visibility is set on
         // both branches below.
         if(convertView == null)
            convertView = LayoutInflater
                  .from(context)
                  .inflate(LayoutRes.item_dialog_list, parent, false);
         TextView tv = (TextView)
            convertView.findViewById(IdRes.item_text);
         tv.setText(item.text);
         tv.setTextColor(item.color);
         View bar = convertView.findViewById(IdRes.item_divider);
         // only the last row hides its divider
         if(i == items.size() - 1) bar.setVisibility(View.INVISIBLE);
         else bar.setVisibility(View.VISIBLE);
         return convertView;
      }

      @Override
      public void onItemClick
         (AdapterView<?> parent, View view, int position, long id) {
         // The dialog is dismissed even when no listener is set.
         if(listener != null)
            listener.onItemSelected(getItem(position).id, position);
         dismiss();
      }
   }

   public ListPopupDialog(Context context, List<DialogListItem> items) {
      super(context);
      this.context = context;
      this.items = items;

      // Runs in the constructor because a window feature must be requested before setContentView
      // is called in onCreate.
      requestNoTitle(context);
   }

   public final void requestNoTitle(Context context) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
   }

   public void setListener(ItemSelectListener i) {
      this.listener = i;
   }

   public List<DialogListItem> items;
   public Context context;
   public Boolean showAtTop = false;
   public View anchorView;
   public ListView listView;
   public ItemSelectListener listener;
   public DialogListAdapter adapter;

   public interface ItemSelectListener {
      void onItemSelected(String id, int position);
   }

   public final void positionWindow() {
      Window win = this.getWindow();
      WindowManager.LayoutParams wl = win.getAttributes();
      // With RIGHT | TOP gravity, x is measured in pixels from the right edge and y from the top.
      win.setGravity(Gravity.RIGHT | Gravity.TOP);
      wl.x = 20;
      wl.y = 120;
      win.setAttributes(wl);

      Animation anim =
         AnimationUtils.loadAnimation(this.context, AnimRes.popup_enter);
      // Animates the popup content view, not the window.
      anchorView.startAnimation(anim);
   }
}
