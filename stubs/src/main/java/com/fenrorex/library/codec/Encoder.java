// Stand-in for the maker's codec library (native, not served): WAV for real (RIFF header +
// PCM); MP3, AAC and AMR have no served encoder, so their files hold the PCM as it came.
package com.fenrorex.library.codec;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Encoder {
    public static final int AUDIO_FORMAT_WAV = 0;
    public static final int AUDIO_FORMAT_MP3 = 1;
    public static final int AUDIO_FORMAT_AAC = 2;
    public static final int AUDIO_FORMAT_AMR = 3;
    public static final int SAMPLE_RATE_16K = 16000;
    public static final int CHANNEL_ONE = 1;
    /** The file can't be opened or written. */
    public static final int ERROR_FILE = 3001;

    private final int format;
    private int sampleRate = SAMPLE_RATE_16K;
    private int channels = CHANNEL_ONE;
    private String path;
    private Callback callback;
    private RandomAccessFile file;

    public interface Callback {
        void onError(int code);
    }

    private Encoder(int format) {
        this.format = format;
    }

    /** Throws IllegalArgumentException for an unknown format. */
    public static Encoder build(Context context, int format) {
        if (format < AUDIO_FORMAT_WAV || format > AUDIO_FORMAT_AMR) {
            throw new IllegalArgumentException("unknown audio format " + format);
        }
        return new Encoder(format);
    }

    public Encoder sampleRate(int sampleRate) { this.sampleRate = sampleRate; return this; }
    public Encoder channel(int channels) { this.channels = channels; return this; }
    public Encoder fileSavePath(String path) { this.path = path; return this; }
    public Encoder callback(Callback callback) { this.callback = callback; return this; }

    /** 0, or ERROR_FILE (also sent to the callback). */
    public synchronized int start() {
        try {
            File target = new File(path);
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            file = new RandomAccessFile(target, "rw");
            file.setLength(0);
            if (format == AUDIO_FORMAT_WAV) file.write(wavHeader(0, sampleRate, channels));
            return 0;
        } catch (IOException | RuntimeException e) {
            return fail();
        }
    }

    public synchronized void putAudio(byte[] audio) {
        if (file == null) return;
        try {
            file.write(audio);
        } catch (IOException e) {
            fail();
        }
    }

    /** Closes the file; a WAV gets its final sizes. */
    public synchronized void destroy() {
        if (file == null) return;
        try {
            if (format == AUDIO_FORMAT_WAV) {
                int pcm = (int) file.length() - 44;
                file.seek(0);
                file.write(wavHeader(pcm, sampleRate, channels));
            }
            file.close();
        } catch (IOException e) {
            fail();
        }
        file = null;
    }

    private int fail() {
        if (callback != null) callback.onError(ERROR_FILE);
        return ERROR_FILE;
    }

    /** The 44-byte RIFF/WAVE header of 16-bit PCM. */
    public static byte[] wavHeader(int pcmLength, int sampleRate, int channels) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcmLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        b.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(pcmLength);
        return b.array();
    }
}
