/*
 * Re-encodes the audio of videoInfo.inputPath, starting at videoInfo.start, to AAC and writes it
 * as one track of a MediaMuxer shared with the video thread. run configures the encoder, then
 * decodeLoop pulls PCM frames from AudioDecoder, stamps each with a running microsecond time and
 * passes it to feedEncoder, which queues it and drains ready output into the muxer. The muxer
 * starts only after both threads have added their tracks; they meet under the muxer's monitor
 * through videoInfo.currentTrackCount. Errors set cancelled, which stops the loop and suppresses
 * the success callback.
 */
package video.transcode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import cn.galvivo.module_publish.model.bean.TransVideoInfo;
import cn.galvivo.renderer.library.video.AudioDecoder;
import cn.galvivo.renderer.library.video.AudioFrame;

import java.nio.ByteBuffer;

public class AudioTranscodeThread extends Thread {
    public TransVideoInfo videoInfo;

    public int audioTrackIndex = -1;
    public MediaCodec audioEncoder;

    public MediaMuxer muxer;

    public boolean cancelled;
    /**
     * Set by decodeLoop when frames run out or the span is reached; TranscodeTask reads it through
     * isFinished.
     */
    public boolean finished;

    public TranscodeListener listener;

    public AudioDecoder audioDecoder;

    public MediaCodec.BufferInfo info;

    public AudioTranscodeThread(TransVideoInfo info, MediaMuxer muxer) {
        videoInfo = info;
        this.muxer = muxer;
        this.info = new MediaCodec.BufferInfo();
    }

    /**
     * The 44.1 kHz stereo setting matches what decodeLoop asks of the decoder and the 44100 used
     * for timestamps. The encoder is only configured here; decodeLoop starts it.
     */
    public final void configureEncoder() throws Exception {
        MediaFormat audioMediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audioMediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        audioMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000); //声音的比特率
        audioMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
        audioMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        audioMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024); //作用于inputBuffer的大小
        audioMediaFormat.setInteger(MediaFormat.KEY_AAC_SBR_MODE, 2);
        audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        audioEncoder.configure(audioMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public boolean isFinished() {
        return finished;
    }

    public final void release() {
        audioDecoder.__destroy__();
        audioEncoder.stop();
        audioEncoder.release();
        audioEncoder = null;
        audioTrackIndex = -1;
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final void notifyFinished(String outputPath) {
        if (listener != null) {
            listener.onSuccess(outputPath);
        }
    }

    /**
     * Sets cancelled first, so decodeLoop stops and run skips notifyFinished.
     */
    public final void notifyError(String e) {
        cancelled = true;
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * Codec-config buffers are dropped because addTrack already received that data in the output
     * format. Other buffers are written only within offset..offset+size.
     */
    public final void writeSample(int trackIndex, ByteBuffer encoderOutputBuffer, MediaCodec.BufferInfo info) {
        if (encoderOutputBuffer == null)
            throw new RuntimeException("encoderOutputBuffer was null");
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
            info.size = 0;//SPS or PPS, which should be passed by MediaFormat.
        if(info.size != 0){
            encoderOutputBuffer.position(info.offset);
            encoderOutputBuffer.limit(info.offset + info.size);
            muxer.writeSampleData(trackIndex, encoderOutputBuffer, info);
        }
    }

    /**
     * Queues one PCM buffer, or an end-of-stream marker when rawAudioBuffer is null or empty, then
     * drains the output. With eos false the drain stops at the first 1 ms poll that has nothing
     * ready; with eos true it keeps polling until the end-of-stream buffer comes out.
     */
    public final void feedEncoder(ByteBuffer rawAudioBuffer, long timeUs, boolean eos) {
        // MediaCodec来解析原始的音频数据
        // 1.送入原始数据，2.给一个时间戳
        int inputIndex = audioEncoder.dequeueInputBuffer(-1);
        int length = 0;
        if (inputIndex >= 0) {
            // 得到当前用于存放待编码数据的 inputBuffer
            ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputIndex);

            if (inputBuffer != null) {
                inputBuffer.clear();
            }
            if (rawAudioBuffer != null) {
                // Length is the buffer's capacity, and position is reset so that put copies from
                // byte 0.
                length = rawAudioBuffer.capacity();
                //设置从指定位置开始读取数据
                rawAudioBuffer.position(0);
                if (inputBuffer != null) {
                    inputBuffer.put(rawAudioBuffer);
                }
            }
            if (length <= 0) {
                // 传入的数据有误，可能读完了之类的，直接标记一个 end of stream
                audioEncoder.queueInputBuffer(inputIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                audioEncoder.queueInputBuffer(inputIndex, 0, length, timeUs, 0);
            }
        }

        // End of stream is queued above as an empty buffer with BUFFER_FLAG_END_OF_STREAM.

        ByteBuffer outputBuffer;
        // Uses array-style output buffers, which are refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] encoderOutputBuffers = audioEncoder.getOutputBuffers();
        while (true) {
            int outputIndex = audioEncoder.dequeueOutputBuffer(info, 1000);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!eos) {
                    // 如果还没到文件结尾，暂时打断执行流程，等待输入数据的进入
                    break;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = audioEncoder.getOutputBuffers();
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxer == null) {
                    throw new RuntimeException("Should Add to a muxer");
                }
                // wait releases the monitor so the other thread can add its track. For example, if
                // video adds first, the count goes to 1 and video waits; audio then makes it 2,
                // starts the muxer and wakes video.
                synchronized (muxer) {
                    audioTrackIndex = muxer.addTrack(audioEncoder.getOutputFormat());
                    videoInfo.currentTrackCount++;
                    if (videoInfo.currentTrackCount == 2) {
                        muxer.start();
                        muxer.notifyAll();
                    } else {
                        try {
                            muxer.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (outputIndex >= 0) {
                outputBuffer = encoderOutputBuffers[outputIndex];

                // 将转换完毕的编码数据输出到本地保存起来
                writeSample(audioTrackIndex, outputBuffer, info);
                audioEncoder.releaseOutputBuffer(outputIndex, false);
                // This is the only exit from the loop while eos is true.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Any setup failure goes to notifyError and ends the method. Frames are then fed until one has
     * a zero native handle, elapsed time passes the span, or the thread is cancelled; only a
     * normal finish queues the end-of-stream marker.
     */
    public final void decodeLoop() {
        try {
            audioEncoder.start();
            audioDecoder = new AudioDecoder();
            audioDecoder.init(videoInfo.inputPath);
            audioDecoder.setOutSampleFormat(1);
            audioDecoder.setOutSampleRate(44100);
            audioDecoder.setOutChannels(2);
            audioDecoder.prepare();
            audioDecoder.seek(videoInfo.start);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e.toString());
            return;
        }

        int totalTimeUs = 0;
        double targetSeconds = videoInfo.end - videoInfo.start;
        while (!finished && !cancelled) {
            AudioFrame frame = audioDecoder.getNextFrame();
            // Time advances before feeding, so each buffer is stamped with the end of its samples:
            // the first 1024-sample frame gets round(1024·10⁶/44100) = 23220 µs.
            totalTimeUs += Math.round(frame.getSampleCount() * 1000 * 1000 / 44100.0);
            // The span test here scales end - start by 10⁹.
            if (frame.getNativeHandler() != 0
                    && !(totalTimeUs > (videoInfo.end - videoInfo.start) * 1000 * 1000 * 1000)) {
                ByteBuffer audioBuf = frame.getData().get(0);
                feedEncoder(audioBuf, totalTimeUs, false);
            } else {
                finished = true;
                break;
            }
            Log.d("TransAudioProcessThread", "presentationTimeUs:" + totalTimeUs);
            if (listener != null) {
                // The total is the span in µs, e.g. 3,000,000 for start 2 and end 5; TranscodeTask
                // ignores audio progress.
                listener.onProgress((long) (targetSeconds * 1000 * 1000), (long) (totalTimeUs));
            }
            // Checked after feeding, so the frame that reaches the span is still encoded.
            if (targetSeconds * 1000 * 1000 <= totalTimeUs) {
                finished = true;
            }
            // The frame is freed once put has copied its data into the encoder input.
            frame.__destroy__();
        }
        if (finished && !cancelled) {
            feedEncoder(null, totalTimeUs, true);
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            // release runs even when decodeLoop returned early after a setup error.
            configureEncoder();
            decodeLoop();
            release();
            if (cancelled) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e.toString());
            return;
        }
        // Reached only when configure, decode and release all return without throwing or cancelling.
        notifyFinished(videoInfo.outputPath);
    }
}
