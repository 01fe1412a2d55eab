/*
 * Declares four int constants, 1 to 4, for pull modes: refresh, load more, both and none.
 */
package com.fenrorex.model.common.freshview.commondata;

public interface PullToFereshViewModel {

    int PULL_TO_REFRESH = 1;
    int PULL_TO_LOAD_MORE = 2;
    int PULL_TO_BOTH = 3;
    int PULL_TO_NONE = 4;
}
