// Stand-in for the maker's universal library (not served): synthesis engine callback.
package com.fenrorex.universal.speech;

public interface ISynthesisCallback {
    void onStarted(int session);

    void onPaused();

    void onResumed();

    void onError(int session, int error);

    void onMP3Audio(byte[] mp3Buffer);

    void onPCMAudio(byte[] pcmBuffer);

    /** Carries no session: the engine finishes its tasks in order. */
    void onFinished();
}
