/*
 * Captures mono 16-bit PCM at 8 kHz from the voice-communication source on its own thread and
 * passes each chunk to a listener. start() waits for any earlier thread, builds a fresh recorder
 * and thread through init(), then starts capture; pause() halts capture without releasing
 * anything; stop() halts capture, joins the thread, releases the recorder and restores the audio
 * settings init() saved. The volatile running flag is the only signal the recording thread reads
 * to quit.
 */
package com.fenlenia.lsplat.lsbtvapp.utils.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

import com.talroria.appbaselib.iml.AppCoreIml;

public class AudioRecordUtils {
    private static final int SAMPLE_RATE = 8000;//音频采样率

    private volatile boolean running;//是否正在运行中

    private Thread recordingThread;//录音线程

    private int bufferSize;//缓冲区字节大小

    private AudioRecord audioRecord;//录音实例

    private OnAudioRecordListener listener;

    private int savedMode;//录音前的音频模式
    private int savedVoiceVolume;//录音前的通话音量
    private boolean savedSpeakerphone;//录音前的扬声器状态

    public void setListener(OnAudioRecordListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化
     */
    @SuppressLint("MissingPermission")
    private void init() {
        // A Thread can be started only once, so a new recorder and thread are built only when idle
        // and no earlier thread is alive; the previous recorder is released first.
        if (!running && (recordingThread == null || !recordingThread.isAlive())) {
            if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                audioRecord.stop();
                audioRecord.release();
            }
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            // Puts the device in communication mode with earpiece routing and voice call volume 0;
            // stop() restores what they were.
            AudioManager am = (AudioManager) AppCoreIml.getInstance().getCtx().
                    getSystemService(Context.AUDIO_SERVICE);
            savedMode = am.getMode();
            savedVoiceVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            savedSpeakerphone = am.isSpeakerphoneOn();
            am.setSpeakerphoneOn(false);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);

            recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recording();
                }
            }, "RecordingThread");
        }
    }

    public void start() {
        if (!running) {
            // Waits for a thread left from pause() to leave its loop, so init() finds it dead and
            // does not replace the recorder while it still reads.
            awaitRecordingThread();
        }
        init();
        if (!running && audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED
                && recordingThread != null) {
            try {
                // Raised before the thread starts so its loop does not exit at once; cleared again
                // if startRecording or start throws.
                running = true;
                audioRecord.startRecording();
                recordingThread.start();
            } catch (Exception e) {
                running = false;
            }
        }
    }

    public void pause() {
        // Acts only while recording; the loop ends after its current read, but the recorder,
        // thread reference and changed audio settings remain until stop().
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            running = false;
            audioRecord.stop();
        }
    }

    public void stop() {
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            running = false;
            // The join keeps release() from running while the recording thread may still use the
            // recorder.
            audioRecord.stop();
            awaitRecordingThread();
            audioRecord.release();
            audioRecord = null;
            AudioManager am = (AudioManager) AppCoreIml.getInstance().getCtx().
                    getSystemService(Context.AUDIO_SERVICE);
            am.setMode(savedMode);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVoiceVolume, 0);
            am.setSpeakerphoneOn(savedSpeakerphone);
        }
    }

    private void awaitRecordingThread() {
        Thread thread = recordingThread;
        // Skips joining when called on the recording thread itself, which would wait forever; an
        // interrupt during the wait is set again on the caller.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRecording() {
        return running && audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * 录音
     */
    private void recording() {
        byte[] audioData = new byte[bufferSize];//缓冲区
        while (running) {
            int read = audioRecord.read(audioData, 0, bufferSize);
            // Reads of zero or error codes are dropped; each chunk reaches the listener on
            // RecordingThread.
            if (read > 0 && listener != null) {
                // A full read passes the same array every time, overwritten by the next read; copy
                // it to keep it.
                listener.onAudioRecord(read == audioData.length ? audioData : Arrays.copyOf(audioData, read));
            }
        }
    }

    public interface OnAudioRecordListener {
        void onAudioRecord(byte[] pcmData);
    }
}
