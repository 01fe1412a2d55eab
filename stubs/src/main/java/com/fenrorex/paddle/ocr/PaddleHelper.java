// Stand-in for the maker's Paddle OCR library (not served): records which languages have their
// model files loaded; PaddleOCR answers only for those.
package com.fenrorex.paddle.ocr;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PaddleHelper {
    private static final Set<Integer> loaded = new CopyOnWriteArraySet<>();

    private PaddleHelper() {
    }

    /** Loads each config whose three model files exist. */
    public static void initLocalOCR(Context context, List<ModelConfig> configs) {
        loaded.clear();
        for (ModelConfig config : configs) {
            if (new File(config.getWordsPath()).isFile() && new File(config.getDetPath()).isFile()
                    && new File(config.getModelPath()).isFile()) {
                loaded.add(config.getLangId());
            }
        }
    }

    public static boolean isLoaded(int langId) {
        return loaded.contains(langId);
    }
}
