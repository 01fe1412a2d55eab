// Stand-in for the maker's universal library (not served): recognition engine callback.
package com.fenrorex.universal.speech;

public interface IRecognitionCallback {
    void onInterimResult(InterimRecognizeResult result);

    void onVolume(int session, int volume);

    void onBeginSpeech(int session);

    void onEndSpeech(int session);

    void onAudio(int session, byte[] audio);

    void onResult(RecognitionResult result);

    void onError(int session, int code);

    void onFinished(int session);

    void onException(int session, int code);
}
