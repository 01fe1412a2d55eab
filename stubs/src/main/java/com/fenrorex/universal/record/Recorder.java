// Stand-in for the maker's universal library (not served): the shared recorder, real on
// android.media.AudioRecord, 16 kHz 16-bit mono; chunks go to the current callback from the
// recording thread.
package com.fenrorex.universal.record;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public final class Recorder {
    /** AudioRecord could not be set up (no permission, no microphone). */
    public static final int ERROR_INIT = 2001;
    /** AudioRecord.read failed. */
    public static final int ERROR_READ = 2002;

    private static volatile IRecordCallback callback;
    private static volatile Thread thread;

    private Recorder() {
    }

    public static void setCallback(IRecordCallback recordCallback) {
        callback = recordCallback;
    }

    public static boolean isRecording() {
        return thread != null;
    }

    public static void startRecord(int bufferSize) {
        startRecordBy(-1, bufferSize);
    }

    /** audioSource is a MediaRecorder.AudioSource value; -1 means the microphone. */
    public static synchronized void startRecordBy(int audioSource, int bufferSize) {
        if (thread != null) return;
        thread = new Thread(() -> record(audioSource < 0 ? MediaRecorder.AudioSource.MIC : audioSource, bufferSize), "recorder");
        thread.start();
    }

    public static synchronized void stopRecord() {
        Thread running = thread;
        thread = null;
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private static void record(int source, int bufferSize) {
        Thread self = Thread.currentThread();
        AudioRecord record = null;
        try {
            int min = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(source, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, bufferSize * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException();
            record.startRecording();
        } catch (RuntimeException e) {
            if (record != null) record.release();
            if (thread == self) thread = null;
            IRecordCallback cb = callback;
            if (cb != null) cb.onError(ERROR_INIT);
            return;
        }
        IRecordCallback cb = callback;
        if (cb != null) cb.onStarted();
        byte[] buffer = new byte[bufferSize];
        long begin = System.currentTimeMillis(), bytes = 0;
        while (thread == self) {
            // Keeps to real time (32 bytes a millisecond) where read does not block, as in tests.
            long ahead = bytes / 32 - (System.currentTimeMillis() - begin);
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    break;
                }
            }
            int n = record.read(buffer, 0, bufferSize);
            cb = callback;
            if (n < 0) {
                if (cb != null) cb.onError(ERROR_READ);
                break;
            }
            bytes += n;
            if (n > 0 && cb != null) {
                byte[] chunk = new byte[n];
                System.arraycopy(buffer, 0, chunk, 0, n);
                cb.onAudio(chunk);
            }
        }
        record.stop();
        record.release();
        if (thread == self) thread = null;
        cb = callback;
        if (cb != null) cb.onFinish();
    }
}
