/*
 * Encodes frames drawn onto an input Surface as H.264 and writes them to an MP4 file. The
 * constructor configures and starts the codec and opens the muxer. The caller renders into
 * getInputSurface, then calls drainEncoder to move encoded buffers into the muxer. The muxer track
 * is added, and the muxer started, only when the codec reports its output format. release stops
 * the codec and stops the muxer only if it was started.
 */
package com.prirovik.videorecorder.gl.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through an input Surface, writing an MP4 file. drainEncoder moves the encoded
 * output into the muxer; call it after every frame and once with endOfStream at the end.
 */
public class VideoEncoder {

    private static final String MIME_TYPE = "video/avc";
    private static final int I_FRAME_INTERVAL_SECONDS = 1;
    /**
     * Each dequeue waits at most 10 ms.
     */
    private static final int TIMEOUT_US = 10000;

    private final MediaCodec encoder;
    private final MediaMuxer muxer;
    private final Surface inputSurface;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Stays -1 until the output format is reported and addTrack runs.
     */
    private int trackIndex = -1;
    private boolean muxerStarted;

    public VideoEncoder(int width, int height, int bitRate, File outputFile, int frameRate, int orientationHint) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // Surface colour format is needed for createInputSurface, which must be called after
        // configure and before start.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SECONDS);
        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        encoder.start();
        muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(orientationHint);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Writes what the encoder has ready. With endOfStream it signals the end and waits for the
     * last output.
     */
    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            // Without endOfStream, returns as soon as nothing is ready; with it, keeps polling
            // until the buffer flagged end of stream arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer cannot accept samples before a track is added and it is started; the
                // codec reports its format before its first output buffer.
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data already goes to the muxer in the output format, so a size
                    // of 0 keeps it out of the samples.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && muxerStarted && data != null) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Every dequeued buffer goes back to the codec, whether it was written or skipped.
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public void release() {
        encoder.stop();
        encoder.release();
        inputSurface.release();
        // stop is only valid on a started muxer, which is not the case when no output format ever
        // arrived.
        if (muxerStarted) {
            muxer.stop();
        }
        muxer.release();
    }
}
