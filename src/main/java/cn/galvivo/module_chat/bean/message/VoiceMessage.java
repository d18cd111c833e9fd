/*
 * Wraps an IM voice message for the chat list: it builds the animated voice bubble, sizes it by
 * duration, keeps a per-message listened flag in KeyValueStore, and plays the audio on tap. Own
 * messages play from the local file path held in the sound element through a MediaPlayer owned by
 * this object. Received ones are first downloaded into a cache file named by the element's UUID
 * and then handed to the shared SoundPlayer. A tap posts FlagHolder(true) on EventBus before
 * playback, and the completion, error and failure paths post FlagHolder(false).
 */
package cn.galvivo.module_chat.bean.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galvivo.module_chat.adapter.MyChatAdapter;
import cn.galvivo.utils.FileUtil;

import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSoundElem;

import org.greenrobot.eventbus.EventBus;

import res.DrawableRes;

import app.ui.ResString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import app.chat.request.FlagHolder;

import app.AppContext;
import app.util.KeyValueStore;
import app.util.DensityUtils;
import app.util.SoundPlayer;

/**
 * Description : 语音消息
 */
public class VoiceMessage extends Message implements Serializable {

    private static final String TAG = "VoiceMessage";
    /**
     * Player for own-message playback; it is replaced on each tap and is released and nulled when
     * playback completes or fails.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Set once a downloaded clip has started on SoundPlayer; the stop listener checks and clears
     * it so that FlagHolder(false) is posted once per started clip.
     */
    private boolean isClickSing = false;

    /**
     * Used for messages that already exist in the SDK; the sound element, sender side and
     * timestamp all come from this object.
     */
    public VoiceMessage(V2TIMMessage message) {
        this.message = message;
    }

    /**
     * Creates a new outgoing sound message from a recorded file; time is narrowed to int and
     * becomes the duration that showMessage later reads through getSoundElem().getDuration().
     */
    public VoiceMessage(long time, String filePath) {
        this.message = V2TIMManager.getMessageManager().createSoundMessage(filePath, (int) time);
    }

    @Override
    public SpannableStringBuilder getSummary() {
        // The conversation-list preview is the fixed voice_summary string and does not depend on
        // the audio.
        return new SpannableStringBuilder(AppContext.INSTANCE.getAppContext().getString(ResString.voice_summary));
    }

    @Override
    public void save() {

    }


    /**
     * Builds the row content each time the holder is bound. The duration label goes on the right
     * for own messages and on the left for received ones, and for received ones leftIcon shows an
     * unread mark until the message ID is stored as true in KeyValueStore.
     */
    @Override
    public void showMessage(final MyChatAdapter.ViewHolder viewHolder, final Context context) {
        LinearLayout ll = new LinearLayout(AppContext.INSTANCE.getAppContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        final ImageView frame_img = new ImageView(AppContext.INSTANCE.getAppContext());
        if (message.isSelf()) {
            frame_img.setBackgroundResource(DrawableRes.VOICE_SELF);
        } else {
            frame_img.setBackgroundResource(DrawableRes.VOICE_OTHER);
        }

        // The VOICE_SELF and VOICE_OTHER drawables have to be frame animations because the
        // background is cast to AnimationDrawable; this same instance is later started and stopped
        // by playback.
        final AnimationDrawable frameAnimatio = (AnimationDrawable) frame_img.getBackground();
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (message.isSelf()) {
            viewHolder.rightTextView.setVisibility(View.VISIBLE);
            viewHolder.rightTextView.setText(message.getSoundElem().getDuration() + "\"");
            viewHolder.leftTextView.setVisibility(View.GONE);
            // setMargins takes raw pixels, so these 10 px gaps do not scale with screen density.
            lp.setMargins(10, 0, 0, 0);
            frame_img.setLayoutParams(lp);
            ll.addView(frame_img);
        } else {
            lp.setMargins(0, 0, 10, 0);
            frame_img.setLayoutParams(lp);
            ll.addView(frame_img);
            viewHolder.rightTextView.setVisibility(View.GONE);
            viewHolder.leftTextView.setVisibility(View.VISIBLE);
            viewHolder.leftTextView.setText(message.getSoundElem().getDuration() + "\"");


            // 一周后已读
            if (System.currentTimeMillis() / 1000 - message.getTimestamp() > 60 * 60 * 24 * 7) {
                // Timestamps are in seconds, so a received message more than 604800 s (60·60·24·7)
                // old is marked listened here even if it was never played.
                KeyValueStore.INSTANCE.put(message.getMsgID(), true);
            }

            // The flag is read on every bind, so a recycled holder gets the unread mark recomputed
            // for this message.
            if (KeyValueStore.INSTANCE.getBool(message.getMsgID())) {
                viewHolder.leftIcon.setVisibility(View.GONE);
            } else {
                viewHolder.leftIcon.setVisibility(View.VISIBLE);
            }
        }

        clearView(viewHolder);

        //根据语音长度设置大小
        final RelativeLayout bubble_layout = getBubbleView(viewHolder);
        getBubbleView(viewHolder).addView(ll);
        // Each tap restarts playback and marks the message listened, hiding leftIcon at once; this
        // also runs for own messages.
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(context, frameAnimatio);
                KeyValueStore.INSTANCE.put(message.getMsgID(), true);
                viewHolder.leftIcon.setVisibility(View.GONE);
            }
        });
        // Bubble width grows linearly with duration: maxWidth is three fifths of the screen width,
        // and each second adds maxWidth/60 px to a 160 px base. On a 1080 px screen maxWidth is
        // 648, so a 10 s clip gives 160 + 108 = 268 px, and a 41 s clip gives 602, which is capped
        // at 648 − 50 = 598.
        int maxWidth = DensityUtils.getScreenWidth(AppContext.INSTANCE.getAppContext()) * 3 / 5;

        int nowWidth = 160 + (int) (maxWidth / 60f * message.getSoundElem().getDuration());

        if (nowWidth > maxWidth - 50) {
            nowWidth = maxWidth - 50;
        }

        // The width only drops below 160 when the cap does, on screens under 350 px where maxWidth
        // − 50 is 159 or less; there the 160 px floor wins over the cap.
        if (nowWidth >= 160) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(nowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            bubble_layout.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT);
            bubble_layout.setLayoutParams(layoutParams);
        }
        bubble_layout.setGravity(message.isSelf() ? Gravity.CENTER_VERTICAL | Gravity.RIGHT : Gravity.LEFT | Gravity.CENTER_VERTICAL);

        showStatus(viewHolder);

    }

    /**
     * FlagHolder(true) goes out before the source is chosen, so listeners see playback begin even
     * if the download or file open then fails; those failures post false afterwards.
     */
    private void playAudio(Context context, AnimationDrawable frameAnimatio) {
        setPlayEvent(true);
        V2TIMSoundElem elem = this.message.getSoundElem();
        if (!this.message.isSelf()) {
            playNetAudio(elem, frameAnimatio, context);
        } else {
            playLocalAudio(elem, frameAnimatio);
        }
    }

    /**
     * Own messages play straight from the file path stored in their sound element.
     */
    private void playLocalAudio(V2TIMSoundElem elem, AnimationDrawable frameAnimatio) {
        String audioPath = elem.getPath(); //本地语音地址

        // Releasing the previous player first keeps repeated taps on this message from leaving two
        // of its players running.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            // The animation starts before the file is opened, so every failure path below stops it
            // and returns it to the first frame with selectDrawable(0).
            frameAnimatio.start();

            File file = new File(audioPath);
            FileInputStream fis = new FileInputStream(file);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // On completion the player is stopped, released and nulled, so the next tap builds
                // a fresh one.
                @Override
                public void onCompletion(MediaPlayer player) {

                    frameAnimatio.stop();
                    frameAnimatio.selectDrawable(0);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    setPlayEvent(false);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Log.e(TAG, "code:" + what + "extra:" + extra);
                    frameAnimatio.stop();
                    frameAnimatio.selectDrawable(0);
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    setPlayEvent(false);
                    return true;
                }
            });
            // start() is issued from the prepared callback and is skipped if the player has
            // already been released.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while opening, setting or preparing the source lands here: the animation
            // is reset, the player discarded and FlagHolder(false) posted.
            frameAnimatio.stop();
            frameAnimatio.selectDrawable(0);
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            setPlayEvent(false);
            Log.e(TAG, "exception");
        }
    }

    /**
     * downloadSound writes into the cache path derived from the element's UUID, and playback
     * begins only in onSuccess.
     */
    private void playNetAudio(V2TIMSoundElem elem, AnimationDrawable frameAnimatio, Context context) {
        String path = FileUtil.getCacheFilePath(elem.getUUID());
        elem.downloadSound(path, new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
            }


            @Override
            public void onSuccess() {
                try {
                    File file = new File(path);
                    FileInputStream fis = new FileInputStream(file);
                    // SoundPlayer is reached through getInstance() and is shared across messages;
                    // its stop listener is set only after play() has been called.
                    SoundPlayer.getInstance().play(fis);
                    isClickSing = true;
                    frameAnimatio.start();

                    SoundPlayer.getInstance().setStopListener(new SoundPlayer.StopListener() {
                        @Override
                        public void onStop() {
                            // The guard makes repeated onStop calls for one started clip post
                            // false only once, while the animation is reset every time.
                            if (isClickSing) {
                                isClickSing = false;
                                setPlayEvent(false);
                            }
                            frameAnimatio.stop();
                            frameAnimatio.selectDrawable(0);
                        }
                    });
                } catch (IOException e) {
                    // A missing or unreadable cache file clears the playing flag before the
                    // animation has started.
                    setPlayEvent(false);
                }
            }

            @Override
            public void onError(int i, String s) {
                // A failed download only clears the playing flag, because the animation starts in
                // onSuccess.
                setPlayEvent(false);
            }
        });
    }

    /**
     * All playback state changes reach other code as a FlagHolder posted on the default EventBus.
     */
    private void setPlayEvent(boolean playing) {
        EventBus.getDefault().post(new FlagHolder(playing));
    }
}
