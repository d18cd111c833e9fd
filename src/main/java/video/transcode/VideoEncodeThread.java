/*
 * Re-encodes the video of videoInfo.inputPath to H.264 by drawing frames with OpenGL onto the
 * encoder's input surface, and writes them as one track of the muxer shared with the audio thread.
 * run configures and starts the encoder and binds an EGL context to its input surface.
 * renderFrames then draws each VideoReader texture with the source rotation, stamps it, swaps it
 * into the encoder and drains ready output. drainEncoder(true) signals end of stream and writes
 * the rest before resources are freed and success is reported. The muxer is started through the
 * same currentTrackCount handshake the audio thread uses.
 */
package video.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.Surface;

import cn.galvivo.module_publish.model.bean.TransVideoInfo;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.renderer.library.glkit.Texture;

import java.nio.ByteBuffer;

import transcode.EglConfigChooser;
import transcode.EglContextFactory;
import transcode.EglHelper;
import transcode.TextureFilter;

public class VideoEncodeThread extends Thread {

    public TransVideoInfo videoInfo;

    public VideoReader videoReader;

    public Surface inputSurface;
    public MediaCodec encoder;

    public EglHelper eglHelper;

    public MediaCodec.BufferInfo bufferInfo;

    public boolean running;
    public boolean cancelled;
    public boolean finished;

    public MediaMuxer muxer;

    /**
     * Stays -1 until the encoder's output format is added to the muxer.
     */
    public int trackIndex = -1;

    public TranscodeListener listener;

    /**
     * Freed and cleared right after each draw.
     */
    public Texture currentTexture;

    public TextureFilter textureFilter;

    public VideoEncodeThread(TransVideoInfo videoInfo, MediaMuxer muxer) {
        this.videoInfo = videoInfo;
        eglHelper = new EglHelper();
        bufferInfo = new MediaCodec.BufferInfo();

        videoReader = new VideoReader(this.videoInfo.inputPath);
        this.muxer = muxer;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Each resource is freed only if it exists, so this also serves the EGL-failure path in run,
     * where no TextureFilter was created.
     */
    public final void release() {
        if (textureFilter != null) {
            textureFilter.destroy();
        }

        if (eglHelper != null) {
            eglHelper.destroy(eglHelper.getSurface(), eglHelper.getContext());
        }

        if (videoReader != null) {
            videoReader.close();
            videoReader = null;
        }

        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        trackIndex = -1;
    }

    /**
     * createInputSurface must follow configure and precede start, which run calls next. The
     * bitrate is pushed again through setParameters.
     */
    public final void configureEncoder() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoInfo.outputWidth, videoInfo.outputHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoInfo.outputBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, videoInfo.outputFramerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoInfo.outputFrameInterval);

        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, videoInfo.outputBitrate);
        encoder.setParameters(params);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    public final void notifySuccess(String outputPath) {
        if (listener != null) {
            listener.onSuccess(outputPath);
        }
    }

    public final void notifyError(String e) {
        cancelled = true;
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * Same rules as the audio writer: config buffers are dropped, and others are written within
     * offset..offset+size.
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


    // 获取编码后的数据进行处理
    public final void drainEncoder(boolean endOfStream) {
        // With endOfStream true, end of input is signalled on the surface and empty polls are
        // ignored until the end-of-stream buffer is written. With false, it returns at the first 1
        // ms poll that has nothing ready.
        ByteBuffer outputBuffer;
        if (endOfStream) {
            // Send End of Stream signal manually
            encoder.signalEndOfInputStream();
        }
        while (true) {
            // 配置一个超时时间来获取输出 Buffer 的下标
            int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 1000);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxer == null) {
                    throw new RuntimeException("Should Add to a Muxer");
                }
                // 此时可以添加轨道信息
                synchronized (muxer) {
                    // The second track added starts the muxer and wakes the first, which waits
                    // here with the monitor released.
                    trackIndex = muxer.addTrack(encoder.getOutputFormat());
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
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // 在这个版本中是忽略的
            } else if (outputBufferIndex >= 0) {
                // 获取得到 index 对应的输出 Buffer
                outputBuffer = encoder.getOutputBuffer(outputBufferIndex);

                // 将转换完毕的编码数据输出到本地保存起来
                writeSample(trackIndex, outputBuffer, bufferInfo);
                // The buffer goes back to the encoder only after writeSample, since the muxer
                // reads from it.
                encoder.releaseOutputBuffer(outputBufferIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public final void renderFrames() {
        running = true;

        textureFilter = new TextureFilter();
        textureFilter.create();
        // The first matching multiple wins: 0 maps to 360, and 90, 180 and 270 map to themselves.
        // An angle not divisible by 90 sets no rotation.
        double degree = videoReader.getVideoDegree();
        if (degree % 360 == 0) {
            textureFilter.setRotation(360);
        } else if (degree % 270 == 0) {
            textureFilter.setRotation(270);
        } else if (degree % 180 == 0) {
            textureFilter.setRotation(180);
        } else if (degree % 90 == 0) {
            textureFilter.setRotation(90);
        }
        textureFilter.setOutputSize(videoInfo.outputWidth, videoInfo.outputHeight);

        videoReader.seekToTime(videoInfo.start);
        videoReader.setTargetFrameRate(videoInfo.outputFramerate);
        // On the same scale as the frame stamps: a span of 3 gives 3,000,000,000.
        long totalUS = (long) ((videoInfo.end - videoInfo.start) * 1000 * 1000 * 1000);
        int frameIndex = 0;
        while (running && !cancelled) {
            // 通过 GL 绘制视频帧画面到 Surface 并通过 EGL 函数交换到编码器中
            currentTexture = videoReader.nextTexture();
            // Stamps come from the frame count and the output rate, e.g. frame 3 at 30 fps gets
            // 3·10⁹/30 = 100,000,000.
            long presentationTimeUS = ((long) (1.0f * frameIndex * 1000 * 1000 * 1000 / videoInfo.outputFramerate));
            // A null texture or a stamp past the span ends rendering and sets finished.
            if (currentTexture != null && presentationTimeUS <= totalUS) {
                textureFilter.draw(currentTexture.getObjectId());
                // The stamp is set on the EGL surface before swapBuffers submits the frame to the
                // encoder.
                eglHelper.setPresentationTime(eglHelper.getSurface(), presentationTimeUS);
                eglHelper.swapBuffers(eglHelper.getSurface());
                frameIndex++;
                // Draining after every frame keeps encoder output from piling up.
                drainEncoder(false);
                currentTexture.__destroy__();
                currentTexture = null;
                if (listener != null) {
                    listener.onProgress(totalUS, presentationTimeUS);
                }
            } else {
                finished = true;
                running = false;
                break;
            }
        }
    }

    @Override
    public void run() {
        // No Runnable was given, so Thread.run does nothing.
        super.run();

        try {
            configureEncoder();
            encoder.start();
            if (!eglHelper.setup(new EglConfigChooser(),
                    new EglContextFactory(),
                    inputSurface)) {
                // Frees whatever exists and reports the error; notifyError also sets cancelled.
                release();
                notifyError("EGL setup failed");
                return;
            }
            renderFrames();
            // Runs after renderFrames returns for any reason, cancel included; TranscodeTask's
            // tryFinish rejects a cancelled run.
            drainEncoder(true);
            release();
            notifySuccess(videoInfo.outputPath);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e.toString());
        }
    }
}
