// Stand-in for the maker's universal library (not served): OCR engine callback.
package com.fenrorex.universal.ocr;

import com.fenrorex.universal.entity.ocr.OCRRespond;

public interface IOCRCallback {
    void onError(int session, int errorCode);

    void onResult(OCRRespond body);
}
