// Stand-in for the maker's universal library (not served): stitch engine callback.
package com.fenrorex.universal.stitch;

import com.fenrorex.universal.entity.stitch.StitchResponse;

public interface IStitchCallback {
    void onStitchText(int session, String text, boolean isLast);

    void onError(int state, int session);

    void onResult(StitchResponse reply);
}
