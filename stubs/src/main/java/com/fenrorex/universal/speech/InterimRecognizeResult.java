// Stand-in for the maker's universal library (not served): a partial recognition result.
package com.fenrorex.universal.speech;

public class InterimRecognizeResult {
    private final int sessionId;
    private final int langId;
    private final String text;

    public InterimRecognizeResult(int sessionId, int langId, String text) {
        this.sessionId = sessionId;
        this.langId = langId;
        this.text = text;
    }

    public int getSessionId() { return sessionId; }
    public int getLangId() { return langId; }
    public String getText() { return text; }
}
