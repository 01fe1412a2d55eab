/*
 * Mutable holder for an OCR reply: a session id, the recognised words, a flag for bound support,
 * and the boundless source text alongside its translation. Each field is read and written through
 * plain getters and setters, and toString prints all of them.
 */
package com.fenrorex.model.ai.ocr;

import java.util.List;

public class OCRReply {
    private int sessionId;
    private List<OcrItemWord> words;
    /**
     * The accessors for this flag are named isSupportBound and setSupportBound.
     */
    private boolean isSupportBound;
    /**
     * 无边界翻译源语文本.
     */
    private String boundlessSrcText;
    /**
     * 无边界翻译结果. {@link #boundlessSrcText}
     */
    private String boundlessDstText;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public List<OcrItemWord> getWords() {
        return words;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * here.
     */
    public void setWords(List<OcrItemWord> words) {
        this.words = words;
    }

    public boolean isSupportBound() {
        return isSupportBound;
    }

    public void setSupportBound(boolean supportBound) {
        isSupportBound = supportBound;
    }

    public String getBoundlessSrcText() {
        return boundlessSrcText;
    }

    public void setBoundlessSrcText(String boundlessSrcText) {
        this.boundlessSrcText = boundlessSrcText;
    }

    public String getBoundlessDstText() {
        return boundlessDstText;
    }

    public void setBoundlessDstText(String boundlessDstText) {
        this.boundlessDstText = boundlessDstText;
    }

    @Override
    public String toString() {
        // Null fields appear as "null", and the words are printed using the list's own toString.
        return "OCRReply{" +
                "sessionId=" + sessionId +
                ", words=" + words +
                ", isSupportBound=" + isSupportBound +
                ", boundlessSrcText='" + boundlessSrcText + '\'' +
                ", boundlessDstText='" + boundlessDstText + '\'' +
                '}';
    }
}
