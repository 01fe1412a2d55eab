/*
 * Declares how Observables are registered against a Context, removed or cancelled for one context,
 * or cancelled all at once.
 */
package com.fenrorex.model.common.http.retrofit.ObservableManagerApi;

import android.content.Context;

import io.reactivex.Observable;

public interface ObservableManager {
    void add(Context context, Observable observable );

    void remove(Context context);

    void cancelAll();

    void cancel(Context context);
}
