/*
 * Provides a comment input bar made of an EditText, a paged emoji grid with dot indicators, and a
 * quick-reply list panel. It must be created with an Activity context and throws otherwise,
 * because it uses the activity's window for the soft-input mode and the decor view for measuring.
 * The keyboard height is measured once through a global layout listener and then used to size the
 * emoji and quick-reply panels. Clicks are dispatched by view id in onClick. Every text change
 * updates the send button's selected state and warns at the length limit.
 */
package cn.galvivo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.ui.adapter.EmojiPagerAdapter;
import cn.galvivo.utils.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import app.util.CollectionUtils;
import app.util.DensityUtils;
import app.util.Logger;
import util.ToastUtils2;

/**
 * ClassName    : TextAndEmojiInputView
 * Function     : 文字和表情输入框
 * Reason       : 表情输入框
 */
public class TextAndEmojiInputView extends LinearLayout
        implements View.OnClickListener, View.OnFocusChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener, EmojiPagerAdapter.OnEmojiClickListener,
        View.OnKeyListener, TextWatcher {
    public TextView sendButton;
    public EditText inputEditText;
    /**
     * Set to true by showKeyboard and to false by hideKeyboard; onClick and onFocusChange branch
     * on it.
     */
    public boolean isEmojiShown;
    public EmojiPagerAdapter emojiPagerAdapter;
    /**
     * 0 means the layout listener has not been added yet. showKeyboard sets it to 10 as a marker,
     * and onGlobalLayout replaces that with the measured height.
     */
    public int keyboardHeight;
    public Window window;
    /**
     * Chooses the 120-character warning threshold instead of the 60-character one in
     * afterTextChanged.
     */
    public boolean isLongComment;
    public Context context;
    public View decorView;
    public LinearLayout indicatorContainer;
    public List<ImageView> indicators;
    public RelativeLayout hintPanel;
    public TextView hintText;
    public View emojiPanel;

    /**
     * Backing list for QuickReplyAdapter; the adapter reads it directly on each getCount, getItem
     * and getView.
     */
    public List<String> quickReplies = new ArrayList<>();
    public ListView quickReplyList;
    public ImageView quickReplyToggle;
    public View quickReplyPanel;
    public TextView tipText;
    public View emojiPanelSpacer;
    public QuickReplyAdapter quickReplyAdapter;
    public TextView quickReplyAddButton;
    public TextView emojiToggle;
    public Drawable emojiDrawable;
    public Drawable keyboardDrawable;
    public Drawable quickReplyDrawable;

    public TextAndEmojiInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextAndEmojiInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        //只允许Activity使用
        if (context instanceof Activity) {
            LayoutInflater.from(context).inflate(LayoutRes.view_text_emoji_input, this, true);
        } else {
            throw new RuntimeException("context must instanceof Activity");
        }
        findViewById(IdRes.input_cancel).setOnClickListener(this);
        inputEditText = findViewById(IdRes.input_edit);
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnKeyListener(this);
        inputEditText.addTextChangedListener(this);
        TextView emojiButton = findViewById(IdRes.emoji_button);
        emojiButton.setOnClickListener(this);
        emojiPanel = findViewById(IdRes.emoji_panel);
        emojiPanel.setVisibility(GONE);

        ViewPager viewPager = findViewById(IdRes.emoji_pager);

        int[] emojiCodes = EmojiUtils.INS.getEmojiCodes(context);
        emojiPagerAdapter = new EmojiPagerAdapter(context, emojiCodes);
        emojiPagerAdapter.setListener(this);
        viewPager.setAdapter(emojiPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the dot indicators in step with the pager; they are built from the adapter
                // count in the step below.
                updateIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        indicatorContainer = findViewById(IdRes.indicator_container);
        initIndicators(emojiPagerAdapter.getCount());

        ImageView delButton = findViewById(IdRes.input_delete);
        delButton.setSelected(true);
        findViewById(IdRes.send_area).setOnClickListener(this);
        sendButton = findViewById(IdRes.send_button);
        sendButton.setOnClickListener(this);

        findViewById(IdRes.input_container).setOnClickListener(this);

        // The cast relies on the instanceof check at the start of init.
        window = ((Activity) context).getWindow();
        decorView = window.getDecorView();

        quickReplyPanel = findViewById(IdRes.quick_reply_panel);
        quickReplyPanel.setVisibility(GONE);
        quickReplyList = findViewById(IdRes.quick_reply_list);
        quickReplyAdapter = new QuickReplyAdapter();
        quickReplyList.setAdapter(quickReplyAdapter);
        quickReplyList.setOnItemClickListener(quickReplyAdapter);

        quickReplyToggle = findViewById(IdRes.quick_reply_toggle);
        quickReplyToggle.setOnClickListener(this);

        emojiPanelSpacer = findViewById(IdRes.emoji_panel_spacer);
        emojiPanelSpacer.setOnClickListener(this);

        quickReplyAddButton = findViewById(IdRes.quick_reply_add);

        emojiToggle = findViewById(IdRes.emoji_toggle);
        emojiToggle.setOnClickListener(this);

        // setCompoundDrawables uses the drawable's own bounds, so each icon needs explicit bounds:
        // 25dp for the emoji and keyboard icons.
        emojiDrawable = context.getDrawable(DrawableRes2.ic_emoji);
        int widthAndHeight = DensityUtils.dp2px(25);
        emojiDrawable.setBounds(0, 0, widthAndHeight, widthAndHeight);

        keyboardDrawable = context.getDrawable(DrawableRes2.ic_keyboard);
        keyboardDrawable.setBounds(0, 0, widthAndHeight, widthAndHeight);

        quickReplyDrawable = context.getDrawable(DrawableRes2.ic_quick_reply_add);
        // The quick-reply add icon is given 20dp bounds instead of 25dp.
        widthAndHeight = DensityUtils.dp2px(20);
        quickReplyDrawable.setBounds(0, 0, widthAndHeight, widthAndHeight);

        updateQuickReplyHint();
        hintPanel = findViewById(IdRes.hint_panel);
        hintText = findViewById(IdRes.hint_text);
        tipText = findViewById(IdRes.tip_text);
    }

    /**
     * Sets the add button's icon, label and colour from the size of the quick-reply list.
     */
    public final void updateQuickReplyHint() {
        quickReplies.clear();
        // Ten entries is the cap: at that size the icon is removed and a grey "full" label is
        // shown. Otherwise the add icon and a dark-grey prompt appear. The list has been emptied
        // just above, so this call shows the add prompt.
        if (quickReplies.size() == 10) {
            quickReplyAddButton.setCompoundDrawables(null, null, null, null);
            quickReplyAddButton.setText("条目已满,不可再添加");
            quickReplyAddButton.setTextColor(Color.parseColor("#999999"));
        } else {
            quickReplyAddButton.setCompoundDrawables(quickReplyDrawable, null, null, null);
            quickReplyAddButton.setText("添加快捷回复内容");
            quickReplyAddButton.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Adds one 7dp dot per pager page, with left and right margins of 10 raw pixels (not dp), and
     * marks the first dot as selected to match the pager's initial page.
     */
    public final void initIndicators(int count) {
        indicators = new ArrayList<>();
        for (int i=0; i<count; i++) {
            ImageView view = new ImageView(context);
            view.setBackgroundResource(DrawableRes2.indicator_normal);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = DensityUtils.dp2px(7);
            layoutParams.height = DensityUtils.dp2px(7);
            indicatorContainer.addView(view, layoutParams);
            if (i == 0) {
                view.setBackgroundResource(DrawableRes2.indicator_selected);
            }
            indicators.add(view);
        }
    }

    /**
     * Only the dot at the selected index gets the selected background; an out-of-range index
     * leaves every dot normal.
     */
    public final void updateIndicator(int selected) {
        for (int i=0; i<indicators.size(); i++) {
            if (selected == i) {
                indicators.get(i).setBackgroundResource(DrawableRes2.indicator_selected);
            } else {
                indicators.get(i).setBackgroundResource(DrawableRes2.indicator_normal);
            }
        }
    }

    public final void showKeyboard(int softInputMode) {
        //仅在第一次显示时计算键盘高度
        if (keyboardHeight <= 0) {
            //根据软输入法的是否启动及键盘占界面的高度来大概的判断键盘是否弹出
            keyboardHeight = 10;  //设置为正数，避免重复添加监听
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // The flag is set before requestFocus, so the onFocusChange triggered by that call sees
        // true and does not call showKeyboard again.
        isEmojiShown = true;
        inputEditText.requestFocus();
        // The soft-input mode is applied before the keyboard is asked to appear.
        window.setSoftInputMode(softInputMode);
        DensityUtils.showSoftInput(inputEditText);
        emojiToggle.setCompoundDrawables(null, null, null, emojiDrawable);
    }

    public final void hideKeyboard() {
        inputEditText.clearFocus();
        // ADJUST_NOTHING keeps the window from resizing while the keyboard closes and the emoji or
        // quick-reply panel opens in its place.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        DensityUtils.hideSoftInput(inputEditText);
        isEmojiShown = false;
    }

    public void sendComment() {
        Logger.logWithTag("TextAndEmojiInputView","toSend , textAndEmojiInputCallback = " + null + "");
        inputEditText.getText().toString();
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears the text, restores the hint, closes the keyboard and hides this view; each panel
        // is null-checked before it is hidden.
        inputEditText.setText("");
        inputEditText.setHint("写评论...");
        hideKeyboard();
        this.setVisibility(GONE);
        if (emojiPanel != null) {
            emojiPanel.setVisibility(GONE);
        }
        if (quickReplyPanel != null) {
            quickReplyPanel.setVisibility(GONE);
        }
        if (hintPanel != null) {
            hintPanel.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Shows the emoji panel in place of the keyboard and closes the quick-reply panel, so at
        // most one of the two panels is visible.
        if (id == IdRes.emoji_button) {
            hideKeyboard();
            emojiPanel.setVisibility(VISIBLE);
            quickReplyPanel.setVisibility(GONE);
        } else if (id == IdRes.input_cancel) {
            reset();
        } else if (id == IdRes.send_area) {
            sendComment();
        } else if (id == IdRes.send_button) {
            // Sending happens only while afterTextChanged has marked the button selected, which
            // means the text is not blank. The send_area branch above has no such check.
            if (sendButton.isSelected()) {
                sendComment();
            }
        } else if (id == IdRes.emoji_toggle) {
            //表情按钮
            if (isEmojiShown) {
                hideKeyboard();
                quickReplyPanel.setVisibility(VISIBLE);
                emojiToggle.setCompoundDrawables(null, null, null, keyboardDrawable);
            } else {
                showKeyboard(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Opens the keyboard when the field gains focus from a tap, unless showKeyboard is already
        // the cause of that focus.
        if (hasFocus && !isEmojiShown) {
            showKeyboard(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        // The keyboard height is the screen height minus the status bar and the visible window
        // height. For example, 2340 - 80 - 1460 = 800.
        int height = DensityUtils.getScreenHeight(context) - DensityUtils.getStatusBarHeight(context) - (r.bottom - r.top);
        Logger.logWithTag("TextAndEmojiInputView", "height = " + height);
        // A difference of 200px or less is taken as no keyboard, so the listener stays and waits
        // for a later layout.
        if (height > 200) {
            keyboardHeight = height;
            emojiPagerAdapter.gridHeight = height - DensityUtils.dp2px(60);
            // The listener is removed after the first success, so later keyboard height changes
            // are not tracked.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
            // Both panels are made 30dp taller than the keyboard, and the emoji grid 60dp shorter.
            // With 800px and a density of 3 this gives panels of 890px and a grid of 620px.
            params.height = DensityUtils.dp2px(30) + height;
            emojiPanel.setLayoutParams(params);

            ViewGroup.LayoutParams quickReplyParams = quickReplyPanel.getLayoutParams();
            quickReplyParams.height = height + DensityUtils.dp2px(30);
            quickReplyPanel.setLayoutParams(quickReplyParams);
        }
    }

    @Override
    public void onDeleteClick() {
        // A synthetic DEL key press makes the EditText delete just as a soft keyboard would; only
        // the down action is sent.
        KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        inputEditText.dispatchKeyEvent(event);
    }

    @Override
    public void onEmojiSelected(CharSequence emoji) {
        // Emoji are always appended at the end of the text, not at the cursor.
        inputEditText.append(emoji);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Both the down and up events of Enter or Search are consumed, so no newline is inserted,
        // and sending on up only gives one send per press.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                sendComment();
            }
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The toast only warns and does not truncate: every change at or beyond the limit shows it
        // again.
        int length = editable.length();
        if (isLongComment) {
            if (length >= 120) {
                ToastUtils2.showShortWithContext(context, "评论不可超过120字符");
            }
        } else {
            if (length >= 60) {
                ToastUtils2.showShortWithContext(context, "评论不可超过60字符");
            }
        }
        // Whitespace-only text leaves the send button unselected, and a tap on it then does
        // nothing.
        sendButton.setSelected(CollectionUtils.isStringNotBlank(editable.toString()));
    }

    public void setTextAndEmojiInputCallback(TextAndEmojiInputCallback textAndEmojiInputCallback) {
    }

    /**
     * 评论回调方法
     */
    public interface TextAndEmojiInputCallback {

    }

    /**
     * Shows quickReplies as rows and also handles row taps, so one object is both the adapter and
     * the item click listener.
     */
    public class QuickReplyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return quickReplies.size();
        }

        @Override
        public String getItem(int position) {
            return quickReplies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view to reuse; its child views
            // are cached in a ViewHolder kept in the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(LayoutRes.item_quick_reply, parent, false);
                holder.iconView = convertView.findViewById(IdRes.item_icon);
                holder.textView = convertView.findViewById(IdRes.item_text);
                holder.arrowView = convertView.findViewById(IdRes.item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon and arrow are hidden on every bind, because recycled rows may have come
            // from another state.
            holder.iconView.setVisibility(GONE);
            holder.arrowView.setVisibility(GONE);
            // A null entry leaves the text of a recycled row unchanged.
            if (quickReplies.get(position) != null) {
                holder.textView.setText(quickReplies.get(position));
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Replaces the whole input with the tapped reply instead of inserting it.
            inputEditText.setText(quickReplies.get(position));
        }

        public class ViewHolder {
            public ImageView iconView;
            public TextView textView;
            public ImageView arrowView;
        }
    }

}
