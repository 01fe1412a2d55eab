// Stand-in for the maker's universal library (not served): evaluation callback.
package com.fenrorex.universal.eval;

import com.fenrorex.universal.entity.eval.EvalResultCN;
import com.fenrorex.universal.entity.eval.EvalResultEN;

public interface IEvalCallback {
    void onCNResult(int session, EvalResultCN result);

    void onENResult(int session, EvalResultEN result);

    void onError(int session, int error);
}
