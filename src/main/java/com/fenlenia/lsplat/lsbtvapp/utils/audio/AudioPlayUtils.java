/*
 * Streams raw mono 16-bit PCM at 8 kHz from a file into one shared AudioTrack on a single
 * background thread. play() bumps a generation counter and raises the run flag under the object
 * lock, builds and starts the track if there is none, then queues a task that copies the file
 * chunk by chunk until end of file or until stop() clears the flag. With one executor thread,
 * queued plays run in order, and the generation check keeps an older task from clearing a flag a
 * newer play has set.
 */
package com.fenlenia.lsplat.lsbtvapp.utils.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayUtils {
    private static final int SAMPLE_RATE = 8000;//音频采样率
    private AudioTrack audio;
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private PlayListener listener;
    /**
     * Written by play and stop and read by the worker between chunks; volatile so the worker sees
     * the change.
     */
    private volatile boolean isShouldRunning = false;
    /**
     * Guarded by this; each play takes the next value to tag its task.
     */
    private int playGeneration = 0;

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    private void init() {
        // An existing track is reused, so onPlayStart fires only when a new one is built.
        if (audio != null) return;
        // 音频流类型
        int streamType = AudioManager.STREAM_MUSIC;
        // 指定采样率
        int sampleRate = SAMPLE_RATE;
        // 指定输出音频的声道配置。在AudioFormat类中指定用于此的常量
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        //指定音频量化位数 ,在AudioFormaat类中指定了以下各种可能的常量。通常我们选择ENCODING_PCM_16BIT和ENCODING_PCM_8BIT PCM代表的是脉冲编码调制，它实际上是原始音频样本。
        //因此可以设置每个样本的分辨率为16位或者8位，16位将占用更多的空间和处理能力,表示的音频也更加接近真实。
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        //缓冲区字节大小
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audio = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat,
                bufferSizeInBytes, AudioTrack.MODE_STREAM);
        // Playback starts before any data arrives, so each later write is heard as it is queued.
        audio.play();
        if (listener != null) {
            listener.onPlayStart();
        }
    }

    public void play(String audioFilePath) {
        final int generation;
        synchronized (this) {
            generation = ++playGeneration;
            isShouldRunning = true;
        }
        init();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                int bufferSize = 0;
                try {
                    bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    File file = new File(audioFilePath);
                    is = new FileInputStream(file);
                    byte[] buffer = new byte[bufferSize];
                    int readCount = 0;
                    while (true) {
                        readCount = is.read(buffer);
                        // Ends on end of file (read returns -1) or once stop() has cleared the
                        // flag; the flag is checked only between chunks, so a write already under
                        // way finishes first.
                        if (readCount <= 0 || !isShouldRunning) {
                            break;
                        }
                        audio.write(buffer, 0, readCount);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onPlayError();
                    }
                } finally {
                    synchronized (AudioPlayUtils.this) {
                        // Only the task of the latest play clears the flag; an older task ending
                        // after a newer play leaves it set.
                        if (generation == playGeneration) {
                            isShouldRunning = false;
                        }
                    }
                    if (audio.getState() != AudioTrack.STATE_INITIALIZED) {
                        audio.stop();
                        audio.release();
                        audio = null;
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                }
                // Runs after the finally block on every path, so after an error the listener gets
                // onPlayError then onPlayEnd, both on the executor thread.
                if (listener != null) {
                    listener.onPlayEnd();
                }
            }
        });
    }

    public boolean isPlaying() {
        return isShouldRunning && audio != null && audio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void stop() {
        isShouldRunning = false;
    }

    public interface PlayListener {
        void onPlayStart();

        void onPlayError();

        void onPlayEnd();
    }
}
