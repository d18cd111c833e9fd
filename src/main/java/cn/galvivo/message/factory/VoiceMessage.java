/*
 * Wraps a message as a voice entry whose summary is the Logger.voiceSummary string from the
 * application context; save does nothing.
 */
package cn.galvivo.message.factory;

import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;

import cn.galvivo.message.Logger;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.Serializable;

import app.AppContext;

public class VoiceMessage extends BaseMessage implements Serializable {

    /**
     * Hides the inherited TAG with this class's simple name.
     */
    private static final String TAG = VoiceMessage.class.getSimpleName();

    private MediaPlayer mediaPlayer = null;

    public VoiceMessage(V2TIMMessage message) {
        this.message = message;
    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder(AppContext.INSTANCE.getAppContext().getString(Logger.voiceSummary));
    }

    @Override
    public void save() {

    }
}
