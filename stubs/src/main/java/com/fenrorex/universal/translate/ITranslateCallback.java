// Stand-in for the maker's universal library (not served): translation engine callback.
package com.fenrorex.universal.translate;

import com.fenrorex.universal.entity.translate.TransRespone;

public interface ITranslateCallback {
    void onError(int session, int error);

    void onException(int session, int error);

    void onResult(TransRespone respone);
}
