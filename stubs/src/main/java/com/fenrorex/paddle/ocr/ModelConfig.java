// Stand-in for the maker's Paddle OCR library (not served): one language's model files.
package com.fenrorex.paddle.ocr;

/**
 * Holds one language's key and three model file paths, fixed once built.
 */
public class ModelConfig {
    private final int langId;
    private final String key, wordsPath, detPath, modelPath;

    public ModelConfig(int langId, String key, String wordsPath, String detPath, String modelPath) {
        this.langId = langId;
        this.key = key;
        this.wordsPath = wordsPath;
        this.detPath = detPath;
        this.modelPath = modelPath;
    }

    public int getLangId() { return langId; }
    public String getKey() { return key; }
    public String getWordsPath() { return wordsPath; }
    public String getDetPath() { return detPath; }
    public String getModelPath() { return modelPath; }
}
