// Stand-in for the maker's universal library (not served): the synthesized audio file.
package com.fenrorex.universal.speech;

public interface ITTSAudioCallback {
    /** type: 0 WAV, 1 MP3, 2 PCM. */
    void onTTSAudio(int session, int type, String path);
}
