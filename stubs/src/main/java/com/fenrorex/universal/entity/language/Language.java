// Stand-in for the maker's universal library (not served): a language of the configuration,
// with the providers of its recognition, synthesis and translation.
package com.fenrorex.universal.entity.language;

public class Language {
    private final int id;
    private final String name;
    private final String code;
    private final Service recognition, synthesis, translation;

    public Language(int id, String name, String code, Service recognition, Service synthesis, Service translation) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.recognition = recognition;
        this.synthesis = synthesis;
        this.translation = translation;
    }

    /** One service of a language: the provider (engine id) that serves it. */
    public static class Service {
        private final int provider;

        public Service(int provider) {
            this.provider = provider;
        }

        public int getProvider() {
            return provider;
        }
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getCode() { return code; }
    public Service getRecognition() { return recognition; }
    public Service getSynthesis() { return synthesis; }
    public Service getTranslation() { return translation; }

    @Override
    public String toString() {
        return "Language(" + id + ", " + code + ")";
    }
}
