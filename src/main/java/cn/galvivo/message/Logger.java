/*
 * Exposes two string resource ids as constants. The private constructor stops instances from being
 * made.
 */
package cn.galvivo.message;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Logger {

    private Logger() {
    }

    public static final int imageSummary = R.string.imageSummary;
    public static final int voiceSummary = R.string.voiceSummary;
}
