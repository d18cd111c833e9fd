/*
 * Callbacks for transcode success, an error message, and progress against a total.
 */
package video.transcode;

public interface TranscodeListener {

    void onSuccess(String outputPath);

    void onError(String e);

    void onProgress(long duration, long progressUS);
}
