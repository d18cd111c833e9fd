/*
 * A chat compose bar built as a RelativeLayout that inflates its own layout and registers itself
 * as click listener and text watcher for its controls. It moves between text-with-keyboard,
 * hold-to-talk voice, an emoji/sticker panel and an extra-buttons panel through switchMode, which
 * always hides the current mode first. onClick turns the editor content into a TextMessage, or
 * into an at-signed group message when chosen members' names still appear, and passes it to the
 * MessageSentListener given to init. Voice is driven by the hold-to-talk label's touch listener, a
 * one-second Timer feeding recorderListener, and handleVoice, which starts or stops the
 * AudioRecorder. FacePagerAdapter builds emoji and sticker pages on demand, and the muted flag
 * blocks sending and recording through handleMuted.
 */
package cn.galvivo.module_chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.chat.callback.ClickListener;
import app.chat.callback.MessageSentListener;
import app.chat.callback.ResultListener;
import app.chat.callback.ToggleListener;
import face.FaceAdapter;
import app.route.RouteDispatcher;
import res.DrawableRes;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;
import app.ui.ResString;
import app.util.GroupIdCodec;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.DensityUtils;
import app.util.StringUtils;
import util.ToastUtils2;
import cn.galvivo.module_chat.activity.GroupMemberSelectActivity;
import cn.galvivo.module_chat.adapter.ChatBtnViewPagerAdapter;
import cn.galvivo.module_chat.bean.ChatRoomItemBean;
import cn.galvivo.module_chat.bean.Face;
import cn.galvivo.module_chat.bean.Member;
import cn.galvivo.module_chat.bean.OtherInfo;
import cn.galvivo.module_chat.bean.message.Message;
import cn.galvivo.module_chat.bean.message.MessageFactory;
import cn.galvivo.module_chat.bean.message.TextMessage;
import cn.galvivo.module_chat.bean.message.VoiceMessage;
import cn.galvivo.module_chat.util.AudioRecorder;
import cn.galvivo.module_chat.util.EmojiFaceLoader;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import com.blankj.utilcode.util.ThreadUtils;
import cn.galvivo.utils.EmojiUtils;

import com.tencent.imsdk.v2.V2TIMManager;

import dialog.CenteredImageSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatInput extends RelativeLayout implements TextWatcher, OnClickListener {

    public static final String TAG = ChatInput.class.getSimpleName();
    /**
     * Set by casting the constructor's context, so this view must be inflated with an Activity
     * context; it is used to request the microphone permission, start the member picker and change
     * the window's soft-input mode.
     */
    public Activity activity;
    public Button sendButton;
    public ImageButton moreButton;
    public ImageButton voiceButton;
    public EditText editText;
    public LinearLayout moreLayout;
    public ImageView emojiTab;
    public ImageView stickerTab;
    public FrameLayout voiceFrame;
    public LinearLayout sendLayout;
    public LinearLayout extraButtonsLayout;
    public ImageButton textModeButton;
    public ChatBtnViewPagerAdapter btnPagerAdapter;
    public ViewPager btnPager;
    public LinearLayout btnDotsLayout;
    public ImageView openAndIcon;
    public RelativeLayout openAndLayout;
    // 发送监听
    public MessageSentListener sendListener;
    public ToggleListener voiceCallback;
    public ClickListener moreListener;
    public ViewPager facePager;
    public LinearLayout faceDotsLayout;
    public LinearLayout emoticonLayout;
    /**
     * Also replaced by setFace; the emoji and sticker tabs reuse whichever instance is current.
     */
    public FacePagerAdapter facePagerAdapter;
    public TextView holdToTalkText;
    /**
     * Points at emoticonPages or facePages, whichever was filled last; FacePagerAdapter reads
     * pages from it by position.
     */
    public List<View> pageViews = new ArrayList<>();
    public List<View> emoticonPages = new ArrayList<>();
    public List<View> facePages = new ArrayList<>();
    /**
     * btnDots is filled by buildFaceDots and highlighted by updateFaceDots (face pager), while
     * faceDots is filled by buildEmojiDots and highlighted by updateBtnDots (button pager).
     */
    public List<ImageView> btnDots = new ArrayList<>();
    public List<ImageView> faceDots = new ArrayList<>();
    /**
     * True while the editor holds at least one character; onTextChanged recomputes it and
     * updateSendButtons reads it to swap the more button for the send button.
     */
    public boolean hasText;
    /**
     * Set true on press of the hold-to-talk label and false on release; handleVoice reads it to
     * choose between starting and stopping the recorder.
     */
    public boolean holdVoice;
    /**
     * Set through init; only the value 2 turns on the @ member picker in onTextChanged.
     */
    public int chatType;
    public ResultListener recorderListener;
    public boolean sendEnabled = false;
    /**
     * Created on each press of the hold-to-talk label and cancelled on release or by
     * cancelPressTimer.
     */
    public Timer pressTimer;
    public AudioRecorder voiceRecorder = new AudioRecorder();
    public InputMode inputMode = InputMode.NONE;
    /**
     * Editor text just before the latest change, captured in beforeTextChanged, so onTextChanged
     * can tell typing an @ from deleting back to one.
     */
    public String lastText = "";
    /**
     * Members picked for mentioning; the send path keeps only those whose name still appears in
     * the text, and clears this list after an at-signed message goes out.
     */
    public List<Member> atMembers = new ArrayList<>();
    public boolean atSignPending;
    public boolean isMaster;
    public String groupId;
    public final int maxLength = 100;
    public boolean focusLocked = false;
    public String pendingText = "";
    public String atName;
    public boolean muted = false;
    /**
     * Changed by setOpenAnd; when false, updateSendButtons keeps openAndLayout hidden even with an
     * empty editor.
     */
    public boolean openAndEnabled = true;
    /**
     * Changed by setOpenVoice, which hides the voice and text-mode buttons when it is false.
     */
    public boolean voiceEnabled = true;
    /**
     * Cells per emoji page, three rows of seven; it is also passed to getAllEmojis so allEmojis is
     * laid out in pages of this size.
     */
    public int emojiPageSize = 21;
    /**
     * These initializers run after the super constructor, so getContext() already returns the
     * inflating context; emojis drives the emoji page count, allEmojis is indexed by
     * loadEmojiPage, and faceCount drives the sticker page count.
     */
    public int[] emojis = EmojiUtils.INS.getEmojis(getContext());
    public int[] allEmojis = EmojiUtils.INS.getAllEmojis(getContext(), emojiPageSize);
    public int faceCount = EmojiFaceLoader.loadFaces().size();
    public OtherInfo otherInfo;

    /**
     * Goes through switchMode, so passing the current mode does nothing.
     */
    public void setInputMode(InputMode inputMode) {
        switchMode(inputMode);
    }

    // 输入状态
    public enum InputMode {
        TEXT,
        VOICE,
        EMOTICON,
        /**
         * NONE is the starting mode, so the first switch hides nothing; VIDEO, NONE and FACE have
         * no case in switchMode or hideCurrentMode, so switching to them only hides the current
         * panel.
         */
        MORE, VIDEO, NONE, FACE
        //文字，语音，表情，附加选项，视频模式
    }



    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        // Inflation has to come before initViews, since every lookup there searches the children
        // added here.
        LayoutInflater.from(context).inflate(LayoutRes.chat_input, this);
        initViews();
    }

    /**
     * 初始化聊天按钮
     */
    public final void initViews() {
        // Each button pager page is supplied by ChatBtnViewPagerAdapter, whose data comes later
        // through setButtonData.
        btnPager = findViewById(IdRes.chat_btn_pager);
        btnPagerAdapter = new ChatBtnViewPagerAdapter(activity);
        btnPager.setAdapter(btnPagerAdapter);
        voiceFrame = findViewById(IdRes.voice_frame);
        extraButtonsLayout = findViewById(IdRes.extra_buttons_layout);
        // The extra buttons and the open-and icon start hidden; nothing else shown here makes them
        // visible again.
        extraButtonsLayout.setVisibility(GONE);
        openAndLayout = findViewById(IdRes.open_and_layout);
        openAndIcon = findViewById(IdRes.open_and_icon);
        openAndIcon.setVisibility(GONE);
        sendLayout = findViewById(IdRes.send_layout);
        moreButton = findViewById(IdRes.btn_more);
        moreButton.setOnClickListener(this);
        sendButton = findViewById(IdRes.btn_send);
        sendButton.setOnClickListener(this);
        voiceButton = findViewById(IdRes.btn_voice);
        voiceButton.setOnClickListener(this);
        findViewById(IdRes.btn_emoticon).setOnClickListener(this);
        moreLayout = findViewById(IdRes.more_layout);
        emojiTab = findViewById(IdRes.emoji_tab);
        stickerTab = findViewById(IdRes.sticker_tab);
        emojiTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
        // The ids cross over with the field names: faceDotsLayout gets the button-pager dot
        // container and btnDotsLayout the face-pager one, which matches how buildEmojiDots and
        // buildFaceDots fill them.
        faceDotsLayout = findViewById(IdRes.btn_pager_dots);
        btnDotsLayout = findViewById(IdRes.face_pager_dots);
        facePager = findViewById(IdRes.face_pager);
        // The emoji tab must be selected before setAdapter, because FacePagerAdapter.getCount and
        // instantiateItem read emojiTab.isSelected() to choose between emoji and sticker pages.
        stickerTab.setVisibility(GONE);
        stickerTab.setSelected(false);
        emojiTab.setSelected(true);
        facePagerAdapter = new FacePagerAdapter();
        facePager.setAdapter(facePagerAdapter);
        // Seven dots for the emoji pager, a fixed count rather than one taken from getCount.
        buildFaceDots(7);
        facePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot for the page swiped to; setCurrentItem targets the page
                // already selected.
                updateFaceDots(position);
                facePager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        btnPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same as the face pager, but for the dots built by buildEmojiDots.
                updateBtnDots(position);
                btnPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs while hasText is still false, so the bar starts with the more button showing and
        // the send button hidden.
        updateSendButtons();
        textModeButton = findViewById(IdRes.btn_text_mode);
        textModeButton.setOnClickListener(this);
        holdToTalkText = findViewById(IdRes.hold_to_talk);
        //按住说话
        holdToTalkText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The label consumes the whole gesture so that it keeps getting MOVE and UP events
                // after the press.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // holdVoice is set before stopVoiceInput(false), so handleVoice takes its
                        // start-recording branch unless the user is muted.
                        holdVoice = true;
                        stopVoiceInput(false);
                        // Delay 0 and a one-second period, so recorderListener gets the recorder
                        // at once and then every second; the TimerTask runs on the Timer thread,
                        // which is why it hops to the UI thread.
                        pressTimer = new Timer();
                        pressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (recorderListener != null) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            recorderListener.onResult(voiceRecorder);
                                        }
                                    });
                                }
                            }
                        }, 0, 1 * 1000L);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (voiceCallback != null) {
                            // A negative y means the finger is above the label's top edge;
                            // voiceCallback is told true there and false anywhere else.
                            if (event.getY() < 0) {
                                voiceCallback.onSwitchOn(true);
                            } else {
                                voiceCallback.onSwitchOn(false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // holdVoice is cleared before stopVoiceInput so handleVoice stops
                        // recording; releasing above the label passes isCancel true, which stops
                        // without sending.
                        if (holdVoice) {
                            holdVoice = false;
                            if (event.getY() < 0) {
                                stopVoiceInput(true);
                            } else {
                                stopVoiceInput(false);
                            }
                        }
                        // The timer is cancelled even when holdVoice was already false, so reports
                        // never outlive the press.
                        if (pressTimer != null)
                            pressTimer.cancel();
                        break;
                }
                return true;
            }
        });
        editText = findViewById(IdRes.input_edit);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // moreListener is told on both focus gain and focus loss, and gaining focus also
                // switches to text mode.
                if (moreListener != null) {
                    moreListener.onClick();
                }
                if (hasFocus) {
                    switchMode(InputMode.TEXT);
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the field do nothing until init has supplied a non-null more listener.
                if (moreListener != null) {
                    switchMode(InputMode.TEXT);
                    editText.requestFocus();
                    DensityUtils.showSoftInput(editText);
                    moreListener.onClick();
                }
            }
        });
        // 输入框是否有文字
        hasText = editText.getText().length() == 0 ? false : true;
        emoticonLayout = findViewById(IdRes.emoticon_layout);
        // Mirrors setOpenVoice for the case where voice is already disabled while the views are
        // built.
        if (!voiceEnabled) {
            textModeButton.setVisibility(GONE);
            voiceButton.setVisibility(GONE);
            voiceButton.setClickable(false);
        }
    }

    /**
     * Appends names straight into the editor. With two or more members, every member after the
     * first has "@" prefixed to its own name, which changes the Member objects themselves; for
     * example [A, B] appends "A@B". The send path later looks for these changed names in the text.
     * All entries, nulls included, are added to atMembers.
     */
    public void setAtUser(List<Member> atUser) {
        if (atUser.size() > 1) {
            for (int i = 0; i < atUser.size(); i++) {
                if (atUser.get(i) == null) continue;
                if (i > 0) {
                    atUser.get(i).setName("@" + atUser.get(i).getName());
                }
                editText.getText().append(atUser.get(i).getName());
            }
        } else {
            for (Member atMember : atUser) {
                if (atMember == null) continue;
                editText.getText().append(atMember.getName());
            }
        }
        atMembers.addAll(atUser);
    }

    /**
     * 切换输入状态, 每个输入状态均需要分别处理
     */
    public final void switchMode(InputMode inputMode) {
        // Reselecting the current mode is ignored, which is why the toggles in onClick pick TEXT
        // as the other side.
        if (inputMode == this.inputMode) return;
        // Must come before the assignment, since hideCurrentMode reads this.inputMode to know what
        // to hide.
        hideCurrentMode();
        this.inputMode = inputMode;
        switch (inputMode) {
            case EMOTICON:
                emoticonLayout.setVisibility(VISIBLE);
                break;
            case TEXT:
                // The keyboard is only asked for if the field actually took focus.
                if (editText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case MORE:
                moreLayout.setVisibility(VISIBLE);
                break;
            case VOICE:
                // Voice mode swaps the voice frame for the hold-to-talk label and the voice button
                // for the text-mode button; hideCurrentMode reverses each of these.
                holdToTalkText.setVisibility(VISIBLE);
                voiceFrame.setVisibility(GONE);
                voiceButton.setVisibility(GONE);
                textModeButton.setVisibility(VISIBLE);
                break;
        }
    }

    // 隐藏当前模式
    public final void hideCurrentMode() {
        switch (inputMode) {
            case EMOTICON:
                emoticonLayout.setVisibility(GONE);
                break;
            case TEXT:
                // Leaving text mode hides the keyboard and drops focus so a panel can take its
                // place.
                DensityUtils.hideSoftInput(editText);
                editText.clearFocus();
                break;
            case MORE:
                moreLayout.setVisibility(GONE);
                break;
            case VOICE:
                holdToTalkText.setVisibility(GONE);
                voiceFrame.setVisibility(VISIBLE);
                voiceButton.setVisibility(VISIBLE);
                textModeButton.setVisibility(GONE);
                break;
        }
    }

    /**
     * 加载指定页数的表情版面并添加到分页列表
     */
    public final void loadEmojiPage(final int page) {
        // Builds one page and appends it to emoticonPages rather than returning it, then makes
        // pageViews point at that list.
        if (emoticonLayout == null) return;
        LinearLayout emoticonsLLayout = new LinearLayout(getContext());
        emoticonsLLayout.setOrientation(LinearLayout.VERTICAL);
        emoticonsLLayout.setHorizontalGravity(Gravity.LEFT);
        emoticonsLLayout.removeAllViews();
        LinearLayout linearLayout;
        for (int i = 0; i < 3; i++) {
            linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            for (int i2 = 0; i2 < 7; i2++) {
                // position runs from 0 to 20 within the page and realPosition adds 21 per page;
                // for example page 2, row 1, column 3 gives position 10 and realPosition 52.
                int position = i * 7 + i2;

                ImageView imageView = null;
                try {
                    int realPosition = position + (emojiPageSize * page);
                    int id = allEmojis[realPosition];
                    // A -1 entry is a filler cell: it shows an empty image and gets no click
                    // listener.
                    if (id == -1) {
                        imageView = new ImageView(getContext());
                        imageView.setImageDrawable(getContext().getDrawable(DrawableRes.emoji_empty));
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(28),
                                DensityUtils.dp2px(28), 1));
                        linearLayout.addView(imageView);
                    } else {
                        final Bitmap drawable = BitmapFactory.decodeResource(getContext().getResources(), allEmojis[realPosition]);
                        // An identity matrix, so the copy keeps the decoded size and orientation.
                        Matrix m = new Matrix();
                        final Bitmap newBimap = Bitmap.createBitmap(drawable, 0, 0, drawable.getWidth(),
                                drawable.getHeight(), m, true);
                        imageView = new ImageView(getContext());
                        imageView.setImageBitmap(newBimap);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(28),
                                DensityUtils.dp2px(28), 1));
                        linearLayout.addView(imageView);
                        final int finalRealPosition = realPosition;
                        imageView.setOnClickListener(new OnClickListener() {
                            // The delete test matches cells whose realPosition+1 is a multiple of
                            // 21, the last cell of each page (20, 41, 62). Every other cell
                            // inserts the number realPosition minus page, which numbers emojis
                            // consecutively across pages: page 0 gives 0 to 19 and page 1 gives 20
                            // to 39, since realPosition 21 becomes "20".
                            @Override
                            public void onClick(View view) {
                                // 每页最后一格为删除键
                                if (finalRealPosition > page && (finalRealPosition + 1) % emojiPageSize == 0) {
                                    if (StringUtils.isNotEmpty(editText.getText().toString())) {
                                        Editable editable = editText.getText();
                                        ImageSpan[] results = editable.getSpans(0, editable.length(), ImageSpan.class);
                                        if (StringUtils.isNotEmptyArray(results)) {
                                            // If the last image span ends at the end of the text,
                                            // the whole span is removed, so one delete takes off a
                                            // whole emoji; otherwise, or with no spans, only the
                                            // last character goes.
                                            int start = editable.getSpanStart(results[results.length - 1]);
                                            int end = editable.getSpanEnd(results[results.length - 1]);
                                            if (end == editable.length()) {
                                                editable.delete(start, end);
                                            } else {
                                                editable.delete(editText.length() - 1, editText.length());
                                            }
                                        } else {
                                            editable.delete(editText.length() - 1, editText.length());
                                        }
                                    }

                                } else {
                                    // The digits stay in the editor as plain characters, drawn as
                                    // the emoji bitmap through a span that covers exactly those
                                    // digits.
                                    String strReplace = String.valueOf(finalRealPosition - page);
                                    SpannableString spanStr = new SpannableString(String.valueOf(finalRealPosition - page));
                                    spanStr.setSpan(new CenteredImageSpan(getContext(), newBimap, 1),
                                            0, strReplace.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editText.append(spanStr);
                                }
                            }

                        });
                    }
                } catch (Exception e) {
                    // Any exception, such as an index past the end of allEmojis, drops only that
                    // cell; the rest of the row is still built.
                    e.printStackTrace();
                }
            }
            emoticonsLLayout.addView(linearLayout);
        }
        // The page is appended each time this runs, so the list holds every page built so far.
        emoticonPages.add(emoticonsLLayout);
        pageViews = emoticonPages;
    }

    /**
     * 加载表情版面并添加到分页列表中
     */
    public final void loadFacePages(List<Face> faces) {
        // Eight stickers per page in four columns, so two rows; spacing and padding are in dp.
        int facePageSize = 8;
        int faceGridColumn = 4;
        int faceHorizontalSpacing = 15;
        int facePadding = 27;
        // Pages round up; for example 19 stickers give 3 pages, the last holding indices 16 to 18.
        int pageSize = (int) Math.ceil(faces.size() / (facePageSize * 1.0f));
        for (int i = 0; i < pageSize; i++) {
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(faceGridColumn);
            gridView.setPadding(DensityUtils.dp2px(facePadding), 0, DensityUtils.dp2px(facePadding), 0);
            gridView.setVerticalSpacing(DensityUtils.dp2px(faceHorizontalSpacing));
            final List<Face> pagerItemList = new ArrayList<>();
            pagerItemList.clear();
            int addCount = (i + 1) * facePageSize;
            // The end is clamped to the list size so the last page can be short.
            int endIndex = addCount > faces.size() ? faces.size() : addCount;
            int startIndex = i * facePageSize;
            for (int i1 = startIndex; i1 < endIndex; i1++) {
                pagerItemList.add(faces.get(i1));
            }
            if (StringUtils.isNotEmptyCollection(pagerItemList)) {
                FaceAdapter faceGVAdapter = new FaceAdapter(getContext(), pagerItemList);
                gridView.setAdapter(faceGVAdapter);
                gridView.setOnItemClickListener(faceGVAdapter);
                // The select callback is empty; taps reach the adapter as the grid's item click
                // listener.
                faceGVAdapter.setFaceSelectListener(new FaceAdapter.FaceSelectListener() {
                    @Override
                    public void onFaceSelected(Face _FaceInfo) {

                    }

                });
                faceGVAdapter.notifyDataSetChanged();
            }

            // Each call appends all pages to facePages and points pageViews at that list.
            facePages.add(gridView);
        }

        pageViews = facePages;
    }

    public void setButtonData(List<List<ChatRoomItemBean>> data, OtherInfo otherInfo) {
        // Kept for handleMuted, which reads its muted-alert route.
        this.otherInfo = otherInfo;
        if (btnPagerAdapter != null) {
            btnPagerAdapter.updateData(data, otherInfo);
            // Dots are only built when there is more than one page of buttons, and always two of
            // them whatever data.size() is.
            if (data.size() > 1) {
                buildEmojiDots(2);
            }
        }
    }

    /**
     * 根据切换到的不同按钮，更新显示
     */
    public final void updateSendButtons() {
        // An empty editor shows the more button and open-and area; any text swaps them for the
        // send button.
        if (hasText) {
            moreButton.setVisibility(GONE);
            openAndLayout.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
            sendLayout.setVisibility(VISIBLE);
        } else {
            moreButton.setVisibility(VISIBLE);
            openAndLayout.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);
            sendLayout.setVisibility(GONE);
        }
        // Applied last so a disabled open-and area stays hidden in both branches.
        if (!openAndEnabled) {
            openAndLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置消息默认按钮发送
     *
     * @param sendListener  发送消息
     * @param voiceCallback 语音录制提示
     * @param more          更多
     * @param chatType      消息类型
     * @param groupId       群id
     */
    public void init(MessageSentListener sendListener, ToggleListener voiceCallback, ClickListener more, int chatType, String groupId) {
        // Must be called before sending or recording, since handleVoice and the send path use
        // these listeners.
        this.sendListener = sendListener;
        this.voiceCallback = voiceCallback;
        this.moreListener = more;
        this.chatType = chatType;
        this.groupId = groupId;
    }

    public void clearInputFocus() {
        editText.clearFocus();
        DensityUtils.hideSoftInput(editText);
    }

    /**
     * 按下开始录音，松开发送录音
     */
    public void stopVoiceInput(boolean isCancel) {
        // When muted the recorder is left untouched; otherwise handleVoice starts recording if
        // holdVoice is true and stops it if false.
        if (handleMuted()) return;
        handleVoice(isCancel);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Keeps the text from before the change for the @ check in onTextChanged.
        lastText = charSequence.toString();
        Logger.logWithTag(TAG, "shuru" + charSequence.toString() + "statrt" + start + "after" + after);

    }

    public Editable getText() {
        return editText.getText();
    }

    @Override
    public void onClick(View view) {
        // Separate ifs rather than else-if; each view id matches at most one branch.
        int vid = view.getId();
        if (vid == IdRes.btn_send) {// 发送
            if (handleMuted()) return;
            if (sendListener != null) {
                // Built from the live Editable, so emoji spans and typed @names are part of the
                // message source.
                Message message = new TextMessage(editText.getText());
                if (StringUtils.isNotEmptyCollection(atMembers)) {
                    List<String> atMember = new ArrayList<>();
                    for (Member member : atMembers) {
                        if (member != null && member.getName() != null) {
                            // A member is mentioned only if its name still appears in the text;
                            // type 1 adds the IM SDK's mention-all marker, other types add the
                            // user id as a string.
                            if (editText.getText().toString().contains(member.getName())) {
                                if (member.getType() == 1) {
                                    atMember.add("__kImSDK_MesssageAtALL__");
                                } else {
                                    atMember.add(String.valueOf(member.getUser_id()));
                                }
                            }
                        }
                    }
                    if (StringUtils.isNotEmptyCollection(atMember)) {
                        // The plain message is wrapped by the IM SDK into an at-signed group
                        // message; if the factory gives null, the method returns before the text
                        // is cleared, so the draft stays.
                        Message atMessage = MessageFactory.getMessage(V2TIMManager.getMessageManager().createAtSignedGroupMessage(message.getMessage(), atMember));
                        if (atMessage == null) return;
                        sendListener.onMessageSent(atMessage);
                        // Mentions are forgotten only after an at-signed send; the plain-send
                        // branches keep atMembers.
                        atMembers.clear();
                        atMember.clear();
                    } else {
                        sendListener.onMessageSent(message);
                    }
                } else {
                    sendListener.onMessageSent(message);
                    editText.setText("");
                }
                // Every path that reaches here has sent something, so the editor is emptied.
                editText.setText("");

            }
        }
        if (vid == IdRes.btn_more) {// 更多
            // Toggles between the more panel and text mode, and always tells moreListener
            // afterwards.
            switchMode(inputMode == InputMode.MORE ? InputMode.TEXT : InputMode.MORE);
            if (moreListener != null) {
                moreListener.onClick();
            }
        }
        if (vid == IdRes.btn_voice) {// 语音
            // Voice mode opens only after the microphone permission is granted; a denial just
            // shows a toast.
            ArrayList<PermissionBean> list = new ArrayList<>();
            list.add(new PermissionBean("MICROPHONE", activity.getString(ResString.permission_mic_name), activity.getString(ResString.permission_mic_desc)));
            PermissionHelper.INSTANCE.request(activity, list, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {
                    if (activity != null){
                        switchMode(InputMode.VOICE);
                    }
                }

                @Override
                public void onDenied(@NonNull List<String> denied,
                                     @NonNull List<String> checkDeviceFeature) {
                    ToastUtils2.showShort("请在设置中打开麦克风权限");
                }
            });
        }
        if (vid == IdRes.btn_text_mode) {// 切换文字模式
            switchMode(InputMode.TEXT);
        }
        if (vid == IdRes.btn_emoticon) {
            switchMode(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
        }
        if (vid == IdRes.emoji_tab) {
            emojiTab.setSelected(true);
            stickerTab.setSelected(false);
            // Setting the same adapter again makes the pager reload with the count of the newly
            // selected tab; emoji pages get seven dots.
            facePager.setAdapter(facePagerAdapter);
            buildFaceDots(7);
        }
        if (vid == IdRes.sticker_tab) {

            emojiTab.setSelected(false);
            stickerTab.setSelected(true);
            // Sticker pages get two dots.
            facePager.setAdapter(facePagerAdapter);
            buildFaceDots(2);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The last-character check is guarded by hasText, so the string is never empty. The picker
        // opens only in group chats (chatType 2) when the text now ends in @ and is longer than
        // before; for example, typing "hi@" opens it, but deleting "hi@x" down to "hi@" does not.
        hasText = charSequence != null && charSequence.length() > 0;
        // 群聊中新输入@时打开成员选择
        if (chatType == 2 && hasText && charSequence.toString().substring(charSequence.length() - 1).equals("@")
                && lastText.length() < charSequence.length()) {
            // Returns before updateSendButtons, so the send button is not refreshed for the
            // keystroke that opened the picker.
            atSignPending = true;
            Intent intent = new Intent(activity, GroupMemberSelectActivity.class);
            // The group id is passed through GroupIdCodec before going to the picker.
            intent.putExtra("group_id", GroupIdCodec.INSTANCE.toGroupId(groupId));
            intent.putExtra("is_master", isMaster);
            if (atMembers.size() > 0) {
                // Current picks are sent along only when there are any.
                intent.putExtra("at_user_list", (Serializable) atMembers);
            }
            // Request code 600 is what the hosting activity gets back with the picker's result.
            activity.startActivityForResult(intent, 600);
            return;
        }
        updateSendButtons();
    }

    public void setHoldVoiceBtn(boolean isHold) {
        holdVoice = isHold;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }

    /**
     * 表情页面适配器
     */
    public class FacePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page counts round up. Emoji pages hold 20 emojis and a delete cell, sticker pages
            // hold 8, so for example 50 emojis give 3 pages.
            return (int) (emojiTab.isSelected() ? Math.ceil(emojis.length * 1.0 / (emojiPageSize - 1)) : Math.ceil(faceCount / 8.0f));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the page view itself.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Emoji mode builds only the requested page, while sticker mode rebuilds every sticker
            // page; either way the view comes from pageViews at this position.
            if (emojiTab.isSelected()) {
                loadEmojiPage(position);
            } else {
                loadFacePages(EmojiFaceLoader.loadFaces());
            }
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored at this position in pageViews.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * 处理按钮选择图标创建
     */
    public final void buildEmojiDots(int size) {
        // Clears the old dots first, so a repeated call replaces them instead of adding more; the
        // first dot starts highlighted.
        faceDots.clear();
        faceDotsLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(DrawableRes.dot_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins are raw pixels and the dot size is 7 dp.
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.width = DensityUtils.dp2px(7);
            params.height = DensityUtils.dp2px(7);
            faceDotsLayout.addView(imageView, params);
            if (i == 0) {
                imageView.setBackgroundResource(DrawableRes.dot_selected);
            }
            faceDots.add(imageView);
        }
    }

    /**
     * 处理表情页选择图标创建
     */
    public final void buildFaceDots(int size) {
        // Same layout as buildEmojiDots, but for the face pager's dot list and container.
        btnDots.clear();
        btnDotsLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(DrawableRes.dot_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.width = DensityUtils.dp2px(7);
            params.height = DensityUtils.dp2px(7);
            btnDotsLayout.addView(imageView, params);
            if (i == 0) {
                imageView.setBackgroundResource(DrawableRes.dot_selected);
            }
            btnDots.add(imageView);
        }
    }

    /**
     * Passing false changes nothing. true reveals and selects the sticker tab and sets a fresh
     * adapter, so the page count is read again for stickers.
     */
    public void setFace(boolean isFace) {
        if (isFace) {
            stickerTab.setVisibility(VISIBLE);
            stickerTab.setSelected(true);
            emojiTab.setSelected(false);
            buildFaceDots(2);
            facePagerAdapter = new FacePagerAdapter();
            facePager.setAdapter(facePagerAdapter);
        }
    }

    public void setNameText(final String name) {
        atName = name;
        Editable editable = editText.getText();
        String showName = name + " ";
        // The name and a space go in at the cursor, then the cursor jumps to the end and the
        // window is asked to keep the keyboard visible.
        int index  = editText.getSelectionStart();
        editable.insert(index, showName);
        editText.setSelection(editText.getText().length());
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setOpenAnd(boolean openAnd) {
        Logger.logWithTag(TAG, "setOpenAnd,openAnd=" + openAnd);
        // Only hides; passing true shows the area again only on the next updateSendButtons.
        this.openAndEnabled = openAnd;
        if (!openAnd) {
            if (openAndLayout != null) {
                openAndLayout.setVisibility(GONE);
            }
        }
    }

    public void setOpenVoice(boolean openVoice) {
        Logger.logWithTag(TAG, "setOpenVoice,openVoice=" + openVoice);
        // Only hides; the null check covers calls made before the views exist.
        this.voiceEnabled = openVoice;
        if (!voiceEnabled) {
            if (textModeButton != null && voiceButton != null) {
                textModeButton.setVisibility(GONE);
                voiceButton.setVisibility(GONE);
                voiceButton.setClickable(false);
            }

        }

    }

    public void setRecorderListener(ResultListener listener) {
        recorderListener = listener;
    }

    public void setShutUp(boolean shutup) {
        muted = shutup;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void cancelPressTimer() {
        if (pressTimer != null) {
            pressTimer.cancel();
        }
    }

    public final void handleVoice(boolean isCancel) {
        if (holdVoice) {
            // Start branch: voiceCallback gets false, the label switches to its recording text and
            // background, and recording begins with the activity.
            voiceCallback.onSwitchOff(false);
            holdToTalkText.setText(getResources().getString(ResString.voice_recording));
            holdToTalkText.setBackground(getResources().getDrawable(DrawableRes.voice_btn_recording));
            voiceRecorder.startRecording(activity);
        } else {
            // Stop branch: voiceCallback gets true and the label returns to its idle look before
            // the recorder stops.
            voiceCallback.onSwitchOff(true);
            holdToTalkText.setText(getResources().getString(ResString.voice_idle));
            holdToTalkText.setBackground(getResources().getDrawable(DrawableRes.voice_btn_idle));
            voiceRecorder.stopRecording();
            if (!isCancel) {
                // Recordings under one second are not sent; for example a duration of 0 only shows
                // a toast.
                if (voiceRecorder.getDurationSeconds() < 1) {
                    ToastUtils2.showShort("录音过短，请重试");
                } else {
                    // Built from the recorder's duration and file path and handed to the same
                    // listener as text messages.
                    VoiceMessage message = new VoiceMessage(voiceRecorder.getDurationSeconds(), voiceRecorder.getFilePath());
                    sendListener.onMessageSent(message);
                }
            }
        }
    }

    public final boolean handleMuted() {

        if (muted) {
            // With a muted-alert route in otherInfo the route is dispatched; otherwise a toast is
            // shown. Either way true is returned so the caller stops.
            if (otherInfo != null && otherInfo.getShutup_alert_route() != null) {
                RouteDispatcher.INSTANCE.handleRoute(JsonUtils.toJSONObject(otherInfo.getShutup_alert_route()));
                return true;
            }
            ToastUtils2.showShort("您已被禁言");
            return true;
        } else {
            return false;
        }
    }

    public void updateBtnDots(int index) {
        // Highlights only the dot matching index; an index with no dot leaves every dot normal.
        for (int i = 0; i < faceDots.size(); i++) {
            if (index == i) {
                faceDots.get(i).setBackgroundResource(DrawableRes.dot_selected);
            } else {
                faceDots.get(i).setBackgroundResource(DrawableRes.dot_normal);
            }
        }
    }

    public void updateFaceDots(int index) {
        // Same as updateBtnDots, but over the face pager's dots in btnDots.
        for (int i = 0; i < btnDots.size(); i++) {
            if (index == i) {
                btnDots.get(i).setBackgroundResource(DrawableRes.dot_selected);
            } else {
                btnDots.get(i).setBackgroundResource(DrawableRes.dot_normal);
            }
        }
    }


}
