/*
 * Names string resource ids read from R.string. Each int is an id and must be resolved through a
 * Context, for example with getString, to get its text.
 */
package app.ui;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ResString {

    /**
     * Private so the class is never instantiated.
     */
    private ResString() {
    }

    public static final int adminChangedText = R.string.adminChangedText;
    public static final int groupChangedText = R.string.groupChangedText;
    public static final int imageSummary = R.string.imageSummary;
    public static final int joinedText = R.string.joinedText;
    public static final int kickedText = R.string.kickedText;
    public static final int memberChangedText = R.string.memberChangedText;
    public static final int originalImage = R.string.originalImage;
    public static final int permission_mic_desc = R.string.permission_mic_desc;
    public static final int permission_mic_name = R.string.permission_mic_name;
    public static final int quitText = R.string.quitText;
    /**
     * voice_idle, voice_recording and voice_summary are three separate entries; each field
     * resolves only its own.
     */
    public static final int voice_idle = R.string.voice_idle;
    public static final int voice_recording = R.string.voice_recording;
    public static final int voice_summary = R.string.voice_summary;
}
