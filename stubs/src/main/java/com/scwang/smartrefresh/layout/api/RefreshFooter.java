// Stands in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which is not served.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshFooter {
    @NonNull
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onPullingUp(float percent, int offset, int footerHeight, int extendHeight);

    void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight);

    void onStartAnimator(RefreshLayout layout, int footerHeight, int extendHeight);

    /** Returns the delay in ms before the footer closes. */
    int onFinish(RefreshLayout layout, boolean success);

    boolean setLoadmoreFinished(boolean finished);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
