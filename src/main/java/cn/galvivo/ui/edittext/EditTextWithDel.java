/*
 * Edit text that shows a clear icon on its right while it holds text, and empties itself when an
 * up-touch lands near its right edge. The constructors only store the context; the text watcher
 * that toggles the icon is attached only when initTextWatcher is called. Clearing the text fires
 * that watcher again, which removes the icon.
 */
package cn.galvivo.ui.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.dialog.DrawableRes2;

/**
 * 自定义EditText 右侧自带清空文本按钮
 */
public class EditTextWithDel extends AppCompatEditText {
	public Drawable clearDrawable;
	public Context context;
	
	public EditTextWithDel(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public EditTextWithDel(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Until this is called, the icon is never shown automatically. Each call adds another watcher.
	 */
	public void initTextWatcher(){
		this.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

            public void afterTextChanged(Editable s) {
				String text = s.toString();
				setDrawable(text.length());
            }
        });
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// clearDrawable is set the first time the icon appears and is not reset when it is hidden.
		// After that, the hit test runs on every touch.
		if (clearDrawable != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int index = (int) event.getRawX();
				int index2 = (int) event.getRawY();
				Rect rect = new Rect();
				getGlobalVisibleRect(rect);
				// Hit zone is the rightmost 50 pixels of the on-screen bounds, in raw screen
				// coordinates. Example: with rect.right 1000, an up at x 950 to 999 inside the
				// view's height clears the text.
				rect.left = (rect.right - 50);
				if (rect.contains(index, index2)) {
					// With the watcher attached, this fires afterTextChanged with length 0, which
					// removes the icon.
					this.setText("");
				}
			}

		}
		// The event still goes to the base class, so cursor placement and focus work as usual
		// after a clear.
		return super.onTouchEvent(event);
	}
	// 设置clearDrawable
	public void setDrawable(int length) {
		// A length of 0 or less removes all compound drawables. Any other length reloads the clear
		// icon and puts it in the end (right) slot.
		if (length < 1)
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		else{
			clearDrawable = context.getResources().getDrawable(DrawableRes2.clearIcon);
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
		}
	}
	public interface OnDeleteListener {
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
	}
}
