// Stand-in for the maker's universal library (not served): one synthesis task.
package com.fenrorex.universal.speech;

import com.fenrorex.universal.entity.language.Language;

public class SynthesisData {
    private final Language language;
    private final String text;
    private final boolean stream;
    private final int session;
    private final float speed;

    public SynthesisData(Language language, String text, boolean stream, int session, float speed) {
        this.language = language;
        this.text = text;
        this.stream = stream;
        this.session = session;
        this.speed = speed;
    }

    public Language getLanguage() { return language; }
    public String getText() { return text; }
    public boolean isStream() { return stream; }
    public int getSession() { return session; }
    public float getSpeed() { return speed; }

    @Override
    public String toString() {
        return "SynthesisData(" + session + ", " + language + ", " + text + ")";
    }
}
