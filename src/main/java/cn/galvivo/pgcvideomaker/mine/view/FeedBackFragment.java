/*
 * Shows a chat-style feedback conversation and lets the user add to it with text, quick-reply
 * options and uploaded files or images. Pages of messages are fetched into the shared feedbacks
 * list, and ItemAdapter renders them, choosing a bubble layout from each message's action. Sending
 * always goes through sendMessage, which posts the text and then reloads the newest page with
 * reset. Attaching a file follows a fixed order: storage permission, then the system picker, then
 * onActivityResult or the photo event, then uploadFile. uploadFile copies the file, uploads it,
 * and finally sends a bracket-tagged message that holds the remote key.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.basics.mvc.SimpleBaseFragment;
import cn.galvivo.module_chat.activity.PhotoMultiPreviewActivity;
import cn.galvivo.module_chat.util.PromoteHandler;
import cn.galvivo.module_chat.util.ShowProgressUtil;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.pgcvideomaker.CommunityApi;
import cn.galvivo.pgcvideomaker.MyApplication;
import cn.galvivo.pgcvideomaker.mine.bean.FeedQuestionBean;
import cn.galvivo.pgcvideomaker.mine.bean.SendMsgBean;
import cn.galvivo.pgcvideomaker.mine.bean.SendMsgData;
import cn.galvivo.pgcvideomaker.module_login.activity.HistoryLoginActivity;
import cn.galvivo.ui.BlankView;
import cn.galvivo.ui.MyLinearLayoutManager;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.upload.UploadFile;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import cn.galvivo.utils.FileUtil;

import com.mobile.auth.R;

import account.AccountManager;
import app.dialog.BaseDialog;
import app.mine.api.FeedbackApi;
import app.init.UrlExtractor;
import app.route.RouteDispatcher;
import app.util.DateFormatter;
import app.util.DateUtil;
import app.util.DensityUtils;
import app.util.HashUtil;
import app.util.ImageLoader;
import app.util.JsonUtils;
import app.util.KeyValueStore;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StoragePaths;
import app.util.StreamUtils;
import app.util.StringUtils;
import util.ToastUtils2;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that the send and attach buttons share one onClick, which
 * tells them apart by view identity.
 */
public class FeedBackFragment extends SimpleBaseFragment implements View.OnClickListener {
    private final String TAG = "FeedBackFragment---";
    public Context mContext;
    public RecyclerView recyclerView;
    public BlankView emptyView;
    public EditText inputZone;
    public LinearLayout bottomLayout;
    /**
     * Longest side, in pixels, of an image bubble: 160dp converted once when the fragment is
     * created. onBindViewHolder scales the other side against it.
     */
    public int thumbnailRes = DensityUtils.dp2px(160f);
    /**
     * Holds the messages in display order, so index 0 is the oldest loaded message and the last
     * index is the bottom of the chat. A reset load replaces the whole list and paging prepends to
     * it. Every adapter reads this field on each call, so replacing the reference is enough for
     * them to see new data.
     */
    public List<FeedQuestionBean.FeedbacksBean> feedbacks = new ArrayList<>();
    /**
     * Blocks overlapping history requests. It is set before the call is enqueued and cleared first
     * in both callbacks.
     */
    public boolean isLoading;
    public ItemAdapter itemAdapter;
    /**
     * Text taken from the "content" argument. It is put back into the input after a reset load and
     * cleared whenever a message is sent.
     */
    public String draftContent;
    public String initialPath;
    public ImageView send;
    public ImageView imageUpload;
    /**
     * Written on the upload worker thread and read later in the main-thread success callback. Each
     * upload overwrites it, and so does uploadedUrl.
     */
    public String remotePath;
    /**
     * For images this is the remote key alone. For other files it is the key plus "," and the
     * lowercased file name, for example key + ",report.pdf".
     */
    public String uploadedUrl;
    /**
     * Upload progress dialog. It is dismissed by every upload outcome and again by the sendMessage
     * result.
     */
    public BaseDialog pd;

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.fragment_feedback;
    }

    @Override
    public void initViews(@NonNull View root, @Nullable Bundle savedInstanceState) {
        // The hosting activity, kept for image loading, popups, the clipboard and permission
        // requests.
        mContext = getActivity();
        inputZone = root.findViewById(R.id.edit_text_input);
        // Focusing the input while logged out opens the login screen. Focus itself is not blocked.
        inputZone.setOnFocusChangeListener((view, b) -> {
            if (b && !AccountManager.INSTANCE.isLoggedIn()) {
                HistoryLoginActivity.Companion.start(getContext());
            }
        });
        inputZone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                send.setSelected(StringUtils.isNotEmpty(content));
            }
        });
        // The watcher above reads send, but it only fires on later text changes, so this
        // assignment within initViews comes in time.
        send = root.findViewById(R.id.send);
        send.setOnClickListener(this);
        imageUpload = root.findViewById(R.id.image_upload);
        imageUpload.setOnClickListener(this);
        emptyView = (BlankView) root.findViewById(R.id.empty);
        recyclerView = root.findViewById(R.id.list_recycler_view);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        bottomLayout = root.findViewById(R.id.bottom_layout);
        itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);
        // History is loaded only when logged in. The first call resets the list and scrolls to its
        // end.
        if (AccountManager.INSTANCE.isLoggedIn()) {
            requestFeedbacks(true, true);
        }

        // 滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Position of the first completely visible row, refreshed on every scroll event.
            // RecyclerView reports -1 when no row is fully visible.
            int lastVisible;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 状态id 0代表停止滑动 1代表用户滑动 2代表惯性滑动
                Logger.logDebug("scrollState" + ":" + newState);
                // When scrolling stops near the top, the next older page is loaded. Example: the
                // user flings upward until row 4 is the first fully visible row; once the state
                // reaches 0, requestFeedbacks(false, false) runs. A value of -1 also passes this
                // test. isLoading drops repeated triggers while a page is still in flight.
                if (newState == 0) {
                    if (lastVisible < 10) requestFeedbacks(false, false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.logDebug("dx" + ":" + dx + "dy" + dy);
                lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstCompletelyVisibleItemPosition();
            }
        });
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * With reset true, fetches the newest page and replaces the list. With reset false, fetches
     * the page before the oldest loaded message and prepends it.
     */
    public final void requestFeedbacks(boolean reset, boolean reverse) {
        if (isLoading) return;
        isLoading = true;
        String sinceSeq = null;
        // After the reversal in onResponse, index 0 holds the oldest loaded message, so its seq
        // marks where paging continues. Example: if feedbacks.get(0).getSeq() is 41, the call
        // becomes getFeedbacks("41", 20, "oldest"). On reset or with an empty list, sinceSeq stays
        // null and the order sent is "newest".
        if (StringUtils.isNotEmpty(feedbacks) && !reset) {
            sinceSeq = feedbacks.get(0).getSeq() + "";
        }
        ApiClient.INSTANCE.create(CommunityApi.class)
                .getFeedbacks(sinceSeq, 20, sinceSeq == null ? "newest" : "oldest")
                .enqueue(new Callback<BaseResponse<FeedQuestionBean>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse<FeedQuestionBean>> call, @NonNull Response<BaseResponse<FeedQuestionBean>> response) {
                        // The flag is cleared before any early return below, so a later scroll or
                        // send can request again.
                        isLoading = false;
                        if (response.body() != null && response.body().data != null) {
                            FeedQuestionBean data = response.body().data;
                            if (data != null && StringUtils.isNotEmpty(data.getFeedbacks())) {
                                // The page is reversed in place before use. The reset branch then
                                // scrolls to the last index and paging inserts at 0, which puts
                                // the list's end at the bottom of the chat.
                                Collections.reverse(data.getFeedbacks());
                                // If every returned item is already in the list, judged by the
                                // bean's equals, nothing changes. In that case the draft is not
                                // restored either.
                                if (feedbacks.containsAll(data.getFeedbacks())){
                                    return;
                                }
                                if (reset) {
                                    feedbacks = data.getFeedbacks();
                                    itemAdapter.notifyDataSetChanged();
                                    // The page is non-empty at this point, so size - 1 is at least
                                    // 0 and points at the newest message.
                                    recyclerView.scrollToPosition(feedbacks.size() - 1);
                                } else {
                                    // Inserting the older page at 0 with a range notification lets
                                    // RecyclerView keep the rows already on screen, rather than
                                    // rebinding every row.
                                    feedbacks.addAll(0, data.getFeedbacks());
                                    itemAdapter.notifyItemRangeInserted(0, data.getFeedbacks().size());
                                }
                                Logger.logWithTag(TAG, "qas.size = " + feedbacks.size());
                                // restore the text passed in through the arguments
                                if (reset && !TextUtils.isEmpty(draftContent)) {
                                    KeyboardUtils.hideSoftInput(inputZone);
                                    inputZone.setText(draftContent);
                                    inputZone.setSelection(draftContent.length());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse<FeedQuestionBean>> call, @NonNull Throwable constant) {
                        isLoading = false;
                        // restore the text passed in through the arguments
                        if (reset && !TextUtils.isEmpty(draftContent)) {
                            KeyboardUtils.hideSoftInput(inputZone);
                            inputZone.setText(draftContent);
                            inputZone.setSelection(draftContent.length());
                        }
                    }
                });
    }

    /**
     * Renders feedbacks with a single row layout that holds every message variant. Each bind shows
     * one variant and hides the others.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_feedback, parent, false));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // position indexes straight into the shared list. Its size is what getItemCount
            // reported.
            final FeedQuestionBean.FeedbacksBean feedback = feedbacks.get(position);
            Logger.logWithTag(TAG, " onBindViewHolder : " + JsonUtils.toJson(feedback));
            FeedQuestionBean.FeedbacksBean.UserBean user = feedback.getUser();
            // Holders are recycled and the action branches below only touch some views, so header,
            // time and file card are reset first. Example: a row last bound as action 4 had its
            // header hidden; when it is rebound as text, the header has to come back.
            holder.conversation_header.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.shareCard.setVisibility(View.GONE);
            // A sender id that differs from the logged-in user's id draws the bubble on the left
            // with name and avatar. The user's own messages go on the right without a name.
            if (AccountManager.INSTANCE.getUserId() != feedback.getUser().getId()) {
                holder.avatar_left.setVisibility(View.VISIBLE);
                holder.avatar_right.setVisibility(View.INVISIBLE);
                holder.nameTv.setVisibility(View.VISIBLE);
                holder.nameTv.setText(user.getName());

                holder.content.setBackgroundResource(R.drawable.corner_left_general_background);
                holder.content_con.setBackgroundResource(R.drawable.corner_left_general_background);
                //设置布局偏向
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // A fresh params object is built on each bind and shared by both bubble views. It
                // wraps content and pins the bubble to the left edge of the row.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.content.setLayoutParams(params);
                holder.content_con.setLayoutParams(params);
                ImageLoader.loadCropped(mContext, user.getIcon(), R.drawable.mine_unlogin, holder.avatar_left);
            } else {
                holder.avatar_left.setVisibility(View.INVISIBLE);
                holder.avatar_right.setVisibility(View.VISIBLE);
                holder.nameTv.setVisibility(View.GONE);
                holder.imageContent.setVisibility(View.GONE);
                holder.content_con.setBackgroundResource(R.drawable.corner_right_background);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setBackgroundResource(R.drawable.corner_right_background);
                //设置布局偏向
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Same as the left case, but pinned right. The image view is hidden and the text
                // bubble shown here, and the action branch below may override both.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.content.setLayoutParams(params);
                holder.content_con.setLayoutParams(params);
                ImageLoader.loadCropped(mContext, user.getIcon(), R.drawable.mine_unlogin, holder.avatar_right);
            }
            // action: 1 text, 2 image, 3 card, 4 option list, 5 question kinds, 6 nothing, 7 file
            if (feedback.getAction() == 1) {
                holder.imageContent.setVisibility(View.GONE);
                holder.content_con.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.allProblemsContainer.setVisibility(View.GONE);
                holder.allProblemsCard.setVisibility(View.GONE);
                holder.kindContainer.setVisibility(View.GONE);
                holder.content.setText(feedback.getContent().getText());
            } else if (feedback.getAction() == 2) {
                String imagePath = feedback.getContent().getImage_path();
                if (StringUtils.isNotEmpty(imagePath)) {
                    holder.imageContent.setVisibility(View.VISIBLE);
                    holder.content.setVisibility(View.GONE);
                    holder.content_con.setVisibility(View.GONE);
                    holder.allProblemsContainer.setVisibility(View.GONE);
                    holder.allProblemsCard.setVisibility(View.GONE);
                    holder.kindContainer.setVisibility(View.GONE);
                    int w = feedback.getContent().getImage_width();
                    int h = feedback.getContent().getImage_height();
                    // The longer side becomes thumbnailRes and the shorter side keeps the ratio.
                    // Example with thumbnailRes 480: a 1200x800 image gives a height of
                    // 800/1200*480 = 320, so 480x320; a 600x900 image gives 320x480. A square
                    // image takes the else branch and becomes 480x480. A missing or zero size
                    // keeps the holder's previous params.
                    if (w > 0 && h > 0) {
                        if (w > h) {
                            int height = (int) (h * 1f / w * thumbnailRes);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailRes, height);
                            holder.imageContent.setLayoutParams(layoutParams);
                        } else {
                            int width = (int) (w * 1f / h * thumbnailRes);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, thumbnailRes);
                            holder.imageContent.setLayoutParams(layoutParams);
                        }
                    }
                    ImageLoader.loadCropped(mContext, imagePath, R.drawable.ic_feedback_no_bottom_f2f2f2, holder.imageContent);
                }
            } else if (feedback.getAction() == 3) {
                holder.content_con.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.imageContent.setVisibility(View.GONE);
                holder.allProblemsContainer.setVisibility(View.GONE);
                holder.allProblemsCard.setVisibility(View.GONE);
                holder.kindContainer.setVisibility(View.GONE);
                holder.cardTitle.setText(feedback.getContent().getTitle());
                ImageLoader.loadPlaceholder(getContext(), feedback.getContent().getLogo_url(), R.drawable.ic_feedback_no_bottom_f2f2f2, holder.cardLogo);
                holder.cardDetail.setText(feedback.getContent().getDetail());
            } else if (feedback.getAction() == 4) {
                // Option lists (4) and question kinds (5) are drawn as cards without sender header
                // or time.
                holder.conversation_header.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.allProblemsContainer.setVisibility(View.VISIBLE);
                holder.allProblemsCard.setVisibility(View.GONE);
                holder.kindContainer.setVisibility(View.GONE);
                String title = feedback.getContent().getTitle();
                holder.singleKindTitle.setText(title);
                List<FeedQuestionBean.FeedbacksBean.ContentBean.OptionsBean> options = feedback.getContent().getOptions();
                // A new adapter is built on every bind, using this message's options. Tapping an
                // option sends its title through sendMessage.
                holder.singleKindAdapter = new SingleKindProblemsRecycleAdapter(mContext, options);
                holder.singleKindRecycler.setLayoutManager(new MyLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                holder.singleKindRecycler.setAdapter(holder.singleKindAdapter);
            } else if (feedback.getAction() == 5) {
                holder.conversation_header.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.allProblemsContainer.setVisibility(View.GONE);
                holder.allProblemsCard.setVisibility(View.VISIBLE);
                holder.kindContainer.setVisibility(View.GONE);
                final List<FeedQuestionBean.FeedbacksBean.ContentBean.QuestionKindsBean> questionKinds = feedback.getContent().getQuestion_kinds();
                holder.allProblemsAdapter = new AllProblemsRecyclerAdapter(questionKinds, mContext);
                // Question kinds are laid out in a three-column grid, and each cell sends its kind
                // name when tapped.
                holder.allProblemsRecycler.setLayoutManager(new GridLayoutManager(holder.allProblemsRecycler.getContext(), 3));
                holder.allProblemsRecycler.setAdapter(holder.allProblemsAdapter);
            } else if (feedback.getAction() == 6) {
                holder.imageContent.setVisibility(View.GONE);
                holder.content_con.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.allProblemsContainer.setVisibility(View.GONE);
                holder.allProblemsCard.setVisibility(View.GONE);
                holder.kindContainer.setVisibility(View.GONE);
            } else if (feedback.getAction() == 7) {
                holder.imageContent.setVisibility(View.GONE);
                holder.content_con.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.allProblemsContainer.setVisibility(View.GONE);
                holder.allProblemsCard.setVisibility(View.GONE);
                holder.kindContainer.setVisibility(View.GONE);
                // File messages reuse text as the card title and show the size string as given.
                holder.shareCard.setVisibility(View.VISIBLE);
                holder.shareTitle.setText(feedback.getContent().getText());
                holder.shareSize.setText(feedback.getContent().getSize());
                ImageLoader.loadWithTransform(getContext(), feedback.getContent().getLogo_url(), R.drawable.ic_feedback_no_bottom_f2f2f2, 0, holder.shareLogo);
            }
            // A single listener per bind carries this row's bean. Its onClick decides the action
            // from the id of the view that was tapped.
            ItemClickListener itemClickListener = new ItemClickListener(feedback);
            holder.imageContent.setOnClickListener(itemClickListener);
            holder.content.setOnClickListener(itemClickListener);
            // Long-pressing the text bubble opens the copy popup anchored to it. Returning true
            // stops a normal click from also firing.
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCopyPopup(v, feedback);
                    return true;
                }
            });
            holder.content_con.setOnClickListener(itemClickListener);

            // created_at is parsed into a date and then shown in a relative form.
            holder.time.setText(DateFormatter.formatRelativeDate(DateUtil.parseDateTime(feedback.getCreated_at())));
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so every id shifts when older pages are prepended.
            return position;
        }

        @Override
        public int getItemCount() {
            // RecyclerView calls this often, so toggling the empty view here keeps it in step with
            // the list size. The empty text comes from PromoteHandler's feed_back_none prompt.
            int size = feedbacks.size();
            if (size <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setInfo(PromoteHandler.getInstance().getPrompt(PromoteHandler.PROMOTE_KEY.feed_back_none));
            } else {
                emptyView.setVisibility(View.GONE);
            }

            return size;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView avatar_left;
            public ImageView avatar_right;
            public TextView nameTv;
            public TextView time;
            public TextView content;
            public ImageView imageContent;
            public LinearLayout content_con;
            public TextView cardTitle;
            public TextView cardDetail;
            public ImageView cardLogo;
            public RecyclerView allProblemsRecycler;
            public AllProblemsRecyclerAdapter allProblemsAdapter;
            public RecyclerView singleKindRecycler;
            public LinearLayout kindContainer;
            public LinearLayout allProblemsContainer;
            public CardView allProblemsCard;
            public SingleKindProblemsRecycleAdapter singleKindAdapter;
            public TextView singleKindTitle;
            public LinearLayout conversation_header;
            public TextView extra;
            public CardView shareCard;
            public TextView shareTitle;
            public TextView shareSize;
            public ImageView shareLogo;

            /**
             * Looks up every variant view once per holder. Binds only switch their visibility.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                avatar_left = itemView.findViewById(R.id.avatar_left);
                avatar_right = itemView.findViewById(R.id.avatar_right);
                content = itemView.findViewById(R.id.content);
                time = itemView.findViewById(androidx.media.R.id.time);
                imageContent = itemView.findViewById(R.id.image);
                nameTv = itemView.findViewById(R.id.name);
                content_con = itemView.findViewById(R.id.content_con);
                cardTitle = itemView.findViewById(R.id.txtTitle);
                cardDetail = itemView.findViewById(R.id.txtDetail);
                cardLogo = itemView.findViewById(R.id.cardLogo);
                allProblemsRecycler = itemView.findViewById(R.id.problems_recycle);
                singleKindRecycler = itemView.findViewById(R.id.sub_problems_recycle);
                kindContainer = itemView.findViewById(R.id.message_sub_problem_container);
                allProblemsContainer = itemView.findViewById(R.id.message_response_title_problems);
                allProblemsCard = itemView.findViewById(R.id.card_view_problems);
                singleKindTitle = itemView.findViewById(R.id.title_single_kind);
                conversation_header = itemView.findViewById(R.id.content_con_header);
                extra = itemView.findViewById(R.id.extra);
                shareCard = itemView.findViewById(R.id.card_view);
                shareTitle = itemView.findViewById(R.id.shareTitle);
                shareSize = itemView.findViewById(R.id.size);
                shareLogo = itemView.findViewById(R.id.shareLogo);
            }
        }

        public class ItemClickListener implements View.OnClickListener {

            /**
             * The bean captured at bind time. A click acts on the message this row showed when it
             * was bound.
             */
            public FeedQuestionBean.FeedbacksBean feedback;

            public ItemClickListener(FeedQuestionBean.FeedbacksBean feedback) {
                this.feedback = feedback;
            }

            @Override
            public void onClick(View v) {
                // Tapping an image opens the preview activity with that single photo.
                if (v.getId() == R.id.image) {
                    String imagePath = feedback.getContent().getImage_path();
                    if (StringUtils.isNotEmpty(imagePath)) {
                        ArrayList<String> photos = new ArrayList<>();
                        photos.add(imagePath);
                        PhotoMultiPreviewActivity.showActivity(getActivity(), photos,
                                false, false, 0, false);
                    }
                } else if (v.getId() == R.id.content) {
                    String text = feedback.getContent().getText();
                    // Tapping text opens the first URL that UrlExtractor finds in it, routed to
                    // the "url_open" page under the key "url". Text without a URL does nothing.
                    String url = UrlExtractor.extractUrl(text);
                    if (StringUtils.isNotEmpty(url)){
                        HashMap map = new HashMap<>();
                        map.put("url",url);
                        RouteDispatcher.INSTANCE.sendPageWithMap("url_open",map);
                    }

                } else if (v.getId() == R.id.content_con) {
                    feedback.getContent().getRoute();
                }
            }
        }
    }

    // 具体问题
    public class SingleKindProblemsRecycleAdapter extends RecyclerView.Adapter {

        public Context context;
        /**
         * Options of one action-4 message, bound by position. Each row sends the option's title
         * and extra.
         */
        public List<FeedQuestionBean.FeedbacksBean.ContentBean.OptionsBean> options;

        public SingleKindProblemsRecycleAdapter(Context context, List<FeedQuestionBean.FeedbacksBean.ContentBean.OptionsBean> options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_problems_sub_problem, null);
            return new SingleKindProblemsRecycleHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SingleKindProblemsRecycleHolder singleHolder = (SingleKindProblemsRecycleHolder) holder;
            final FeedQuestionBean.FeedbacksBean.ContentBean.OptionsBean option = options.get(position);
            singleHolder.titleView.setText(option.getTitleX());
            singleHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login and empty-title checks happen inside sendMessage, not here.
                    sendMessage(option.getTitleX(), option.getExtra());
                }
            });

        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    public class SingleKindProblemsRecycleHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RelativeLayout itemLayout;

        public SingleKindProblemsRecycleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            itemLayout = itemView.findViewById(R.id.itemLayout);
        }
    }

    // 所有问题
    public class AllProblemsRecyclerAdapter extends RecyclerView.Adapter {

        public Context context;
        /**
         * Question kinds of one action-5 message. Each cell shows name and icon and sends the name
         * when tapped.
         */
        public List<FeedQuestionBean.FeedbacksBean.ContentBean.QuestionKindsBean> questionKinds;

        public AllProblemsRecyclerAdapter(List<FeedQuestionBean.FeedbacksBean.ContentBean.QuestionKindsBean> questionKinds, Context context) {
            this.questionKinds = questionKinds;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_problems_problem, null);
            return new AllProblemsRecyclerHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            AllProblemsRecyclerHolder kindHolder = (AllProblemsRecyclerHolder) holder;

            final FeedQuestionBean.FeedbacksBean.ContentBean.QuestionKindsBean kind = questionKinds.get(position);

            kindHolder.titleView.setText(kind.getName());
            ImageLoader.loadPlaceholder(context, kind.getIcon(), R.drawable.ic_feedback_no_bottom_f2f2f2, kindHolder.iconView);
            kindHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage(kind.getName(), kind.getExtra());
                }
            });
        }

        @Override
        public int getItemCount() {
            return questionKinds.size();
        }
    }

    public class AllProblemsRecyclerHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView iconView;
        public LinearLayout itemLayout;

        public AllProblemsRecyclerHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.image_view);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }
    }

    /**
     * Builds the remote key for an image from its MD5 and pixel size. Example: hash "ab12",
     * 1080x1920 gives a key ending in "ab12_1080_1920.jpg". If either side is 0, the size falls
     * back to 300x400, giving "ab12_300_400.jpg". The extension is always .jpg, whatever the
     * source format.
     */
    public final String buildUserImagePath(String hash, int imageWidth, int imageHeight) {
        if (imageWidth == 0 || imageHeight == 0) {
            imageWidth = 300;
            imageHeight = 400;
        }
        return "caiyou/users/" + hash + "_" + imageWidth + "_" + imageHeight + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A picked document arrives as a content URI. FileUtil turns it into a file path before
        // the upload starts.
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_DOCUMENT_CODE) {
            if (data.getData() == null) {  //用户未选择任何文件，直接返回
                return;
            }

            String path = FileUtil.getFilePath(getContext(), data.getData());
            uploadFile(path);

        } else if (requestCode == OPEN_DOCUMENT_CODE && resultCode == Activity.RESULT_OK) {
            requestFeedbacks(true, true);
        }
    }

    /**
     * The path must point to a readable local file, because it is hashed, decoded and copied.
     * Empty or null input returns before any dialog is shown.
     */
    public final void uploadFile(String path) {
        if (StringUtils.isEmpty(path)) return;

        // The lowercased copy is used only to work out name and extension, and reading uses the
        // original path. Example: "/sdcard/Doc/Report.PDF" gives fileName "report.pdf" and ext
        // ".pdf", so it is uploaded as a plain file. A path without a dot gets an empty extension.
        String filePath = path.toLowerCase();
        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        final int dotIndex = filePath.lastIndexOf(".");
        final String ext = dotIndex >= 0 ? filePath.substring(dotIndex) : "";
        final boolean isImage = ".jpeg".equals(ext) || ".jpg".equals(ext) || ".png".equals(ext) ||
                ".heic".equals(ext) || ".webp".equals(ext) || ".gif".equals(ext);
        // The dialog is shown on the calling thread before the worker starts. The success, failure
        // and copy-error paths each dismiss it.
        pd = ShowProgressUtil.showProgressDialog(getActivity(), "正在上传...");
        // Hashing, reading bounds and copying all touch the disk, so they run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isImage) {
                    // 获取图片宽高
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the bounds are decoded, which fills outWidth and outHeight without
                    // allocating the bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    remotePath = buildUserImagePath(HashUtil.fileMd5(path), options.outWidth, options.outHeight);
                    uploadedUrl = remotePath;
                } else {
                    // Non-image files are keyed by date, device and MD5, keeping their extension.
                    remotePath = buildUploadPath(HashUtil.fileMd5(path), ext);
                    uploadedUrl = remotePath + "," + fileName;
                }

                // The file is first copied under StoragePaths.rootDir at the same relative key.
                // The upload reads it from localPath, which must therefore match ROOT_DIR + path.
                File destinationFile = new File(StoragePaths.rootDir + remotePath);
                // Makes sure the parent folders of the copy exist. Its return value is not
                // checked.
                destinationFile.getParentFile().mkdirs();
                try {
                    StreamUtils.copyFile(new File(path), destinationFile);
                    UploadFile upfile = new UploadFile();
                    upfile.path = remotePath;
                    upfile.localPath = StoragePaths.rootDir + upfile.path;

                    // Upload callbacks may arrive off the main thread, so each one posts to the
                    // application's main handler before touching the dialog or sending.
                    CloudAdapter.INSTANCE.upload(upfile, "feedback", new CloudAdapter.UploadCallback() {
                        @Override
                        public void onSuccess2(String key, UploadFile upFile) {
                            MyApplication.sInstance.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DensityUtils.dismissDialog(pd);
                                    if (isImage) {
                                        // The message body wraps uploadedUrl in [image] or [file]
                                        // tags. sendTextMessage posts it and, on success, reloads
                                        // the list.
                                        sendTextMessage("[image]" + uploadedUrl + "[/image]");
                                    } else {
                                        sendTextMessage("[file]" + uploadedUrl + "[/file]");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String msg) {
                            MyApplication.sInstance.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DensityUtils.dismissDialog(pd);
                                    ToastUtils2.showShort("上传异常");
                                }
                            });
                        }

                        @Override
                        public void onProgress(int percent) {

                        }
                    });
                } catch (final IOException e) {
                    MyApplication.sInstance.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DensityUtils.dismissDialog(pd);
                            ToastUtils2.showShort("上传异常");
                        }
                    });
                    Logger.logException(e);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Sends whatever text is in the box. sendMessage clears it and checks login and emptiness.
        if (view == send) {
            sendTextMessage(inputZone.getText().toString());
        } else if (view == imageUpload) {
            // The attach button only asks for permission here. The picker opens from the grant
            // callback.
            requestStoragePermission();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViews, so draftContent is ready when the first reset load restores it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            initialPath = bundle.getString("path");
            draftContent = bundle.getString("content");
        }
    }

    /**
     * Shared by openFilePicker and onActivityResult to match the picker's result.
     */
    private static final int OPEN_DOCUMENT_CODE = 1002;


    /**
     * Shows a popup above a text bubble with copy as its only visible action, and puts the message
     * text on the clipboard.
     */
    public void showCopyPopup(View clickView, final FeedQuestionBean.FeedbacksBean feedback) {
        //新建一个popupWindow
        final PopupWindow popup = new PopupWindow(mContext);

        View contentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_pgcvideomaker_message_item, null);
        // Measured before showing so that its width and height can be used for the offsets below.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        TextView delete = contentView.findViewById(R.id.delete);
        TextView clear = contentView.findViewById(R.id.clear);
        TextView msgBack = contentView.findViewById(R.id.msg_back);
        TextView copy = contentView.findViewById(R.id.copy);
        TextView forward = contentView.findViewById(R.id.forward);

        // The popup layout has five actions, and all but copy are hidden.
        delete.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        forward.setVisibility(View.GONE);
        msgBack.setVisibility(View.GONE);


        //复制
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager cm = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                SpannableStringBuilder builder = new SpannableStringBuilder();

                // Only the message's text content is copied, under the clip label "message".
                String text = feedback.getContent().getText();

                builder.append(text);

                cm.setPrimaryClip(ClipData.newPlainText("message", builder));
                popup.dismiss();

            }
        });

        popup.setContentView(contentView);
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.update();
        int offsetX = 0;
        // When the bubble is no wider than the popup, own right-side messages shift the popup left
        // and others shift it right, with a 10dp margin. Example: popup 300px, bubble 200px, 10dp
        // = 30px; own gives -(150 - 100 + 30) = -80, others give 150 - 100 + 30 = 80. A 400px
        // bubble centres it: 200 - 150 = 50.
        if (AccountManager.INSTANCE.getUserId() == feedback.getUser().getId()) {
            if (clickView.getWidth() <= popup.getContentView().getMeasuredWidth()) {
                offsetX = -(popup.getContentView().getMeasuredWidth() / 2 - clickView.getWidth() / 2 + SizeUtils.dp2px(10f));
            } else {

                offsetX = clickView.getMeasuredWidth() / 2 - popup.getContentView().getMeasuredWidth() / 2;
            }

        } else {
            if (clickView.getWidth() <= popup.getContentView().getMeasuredWidth()) {
                offsetX = popup.getContentView().getMeasuredWidth() / 2 - clickView.getMeasuredWidth() / 2 + SizeUtils.dp2px(10f);
            } else {

                offsetX = clickView.getMeasuredWidth() / 2 - popup.getContentView().getMeasuredWidth() / 2;
            }
        }
        //触摸其他区域关闭popupWindow;
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // showAsDropDown anchors the popup's top at the bubble's bottom. Subtracting both heights
        // puts the popup's bottom at the bubble's top. Example: a 120px bubble and a 90px popup
        // give an offset of -210.
        int offsetY = clickView.getHeight() + popup.getContentView().getMeasuredHeight();
        popup.showAsDropDown(clickView, offsetX, -offsetY);
    }


    /**
     * Requests the "STORAGE" permission group through PermissionHelper, along with a title and
     * explanation. Granting opens the picker.
     */
    public final void requestStoragePermission() {
        ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        String PERMISSION_STORAGE = "STORAGE";//相关权限
        PermissionBean bean = new PermissionBean(PERMISSION_STORAGE, mContext.getString(R.string.permission_storage), mContext.getString(R.string.permission_storage_message));
        permissionBeans.add(bean);
        PermissionHelper.INSTANCE.request(mContext, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                openFilePicker();
            }

            @Override
            public void onDenied(@NonNull List<String> permanentlyDeniedPermissions, @NonNull List<String> deniedPermissions) {
                // The denial lists are checked against the platform name: READ_MEDIA_IMAGES on API
                // 33 and newer, READ_EXTERNAL_STORAGE before that. A permanent denial shows a
                // dialog pointing to settings, a plain denial shows a toast, and anything else
                // shows nothing.
                String permissionStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                if (permanentlyDeniedPermissions.contains(permissionStorage)) {
                    MessageDialog.showMessageDialog(mContext, "请在设置中开启存储权限");
                } else if (deniedPermissions.contains(permissionStorage)) {
                    ToastUtils2.showDelayed("请授予存储权限");
                }
            }
        });
    }

    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, OPEN_DOCUMENT_CODE);
    }

    @SuppressWarnings("unused")
    public void setInputBottomMargin(int margin) {
        // Does nothing before initViews has found the layout. Otherwise it expects RelativeLayout
        // params on the bottom bar.
        if (bottomLayout == null) return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        lp.setMargins(0, 0, 0, margin);
        bottomLayout.requestLayout();
    }

    /**
     * 切换键盘
     */
    public final void toggleKeyboard(EditText editText, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // The show branch toggles the keyboard's state rather than forcing it open. Hiding
            // only happens while the input method is active.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * Receives photo-selection results on the main thread because useEventBus returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(SelectPhotosCompleteEvent event) {
        if (event == null) {
            return;
        }
        JSONObject data;
        try {

            // Expects JSON shaped like {"data":{"photos":[{"absolute_path":...}]}}, and only the
            // first photo is uploaded. A missing path becomes "", which uploadFile ignores.
            data = new JSONObject(event.photos.toString()).optJSONObject("data");
            JSONArray photos = data.optJSONArray("photos");
            String absolutePath = new JSONObject(photos.opt(0).toString()).optString("absolute_path");
            Logger.logWithTag(TAG, "absolutePath" + absolutePath);
            uploadFile(absolutePath);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("AutoDispose")
    public final void sendMessage(String content, String messageId) {
        if (!AccountManager.INSTANCE.isLoggedIn()) {
            HistoryLoginActivity.Companion.start(getContext());
            return;
        }
        if (StringUtils.isEmpty(content)) {
            ToastUtils2.showShortWithContext(getActivity(), this.getString(R.string.nothing_to_send));
            return;
        }
        inputZone.setText("");
        draftContent = "";
        toggleKeyboard(inputZone, false);
        // The request runs on the IO scheduler and results are handled on the main thread, so
        // views and the dialog can be touched in the callbacks.
        ApiClient.INSTANCE.create(FeedbackApi.class).createFeedback(new SendMsgData(content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<SendMsgBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<SendMsgBean> sendMsgBeanBaseResponse) {
                        // Also dismisses the upload dialog when the message came from uploadFile.
                        // pd is null if no upload has happened yet.
                        if (pd != null) {
                            DensityUtils.dismissDialog(pd);
                        }
                        if (sendMsgBeanBaseResponse != null && sendMsgBeanBaseResponse.state == 200) {
                            // State 200 counts as success. The list is then reloaded from the
                            // newest page, and since the draft is already cleared, no text is
                            // restored.
                            requestFeedbacks(true, false);
                        } else {
                            ToastUtils2.showShortWithContext(mContext, getString(R.string.please_try_again));
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (pd != null) {
                            DensityUtils.dismissDialog(pd);
                        }
                        ToastUtils2.showShortWithContext(mContext, getString(R.string.please_try_again));
                        Logger.logWithTag(TAG, "onError : " + e.getMessage());

                    }
                });

    }

    /**
     * Sends plain text, passing null as the second argument of sendMessage.
     */
    public final void sendTextMessage(String content) {
        sendMessage(content, null);
    }

    /**
     * Builds a key from today's date in yyyyMMdd form, the stored "device_id", then the MD5 and
     * extension. Example: md5 "ab12" with ext ".pdf" gives ".../yyyyMMdd/<device_id>/ab12.pdf".
     */
    public static String buildUploadPath(String md5, String ext) {
        String dateDir = DateUtil.formatDate(new Date(), "yyyyMMdd");
        String deviceId = KeyValueStore.INSTANCE.getString("device_id");

        return "caiyou/feedback/" + dateDir + "/" + deviceId + "/" + md5 + ext;
    }

}
