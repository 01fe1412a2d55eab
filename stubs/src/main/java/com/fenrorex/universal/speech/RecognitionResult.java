// Stand-in for the maker's universal library (not served): one recognition result.
package com.fenrorex.universal.speech;

import com.fenrorex.universal.entity.language.Language;

public class RecognitionResult {
    private final int session;
    private final Language language;
    private final String text;
    private final boolean last;

    public RecognitionResult(int session, Language language, String text, boolean last) {
        this.session = session;
        this.language = language;
        this.text = text;
        this.last = last;
    }

    public int getSession() { return session; }
    public Language getLanguage() { return language; }
    public String getText() { return text; }
    public boolean getLast() { return last; }
}
