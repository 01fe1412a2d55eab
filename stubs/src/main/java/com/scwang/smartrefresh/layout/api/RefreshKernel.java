// Stands in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which is not served.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
