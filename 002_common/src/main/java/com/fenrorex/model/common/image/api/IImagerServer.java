/*
 * Contract for image loading: fill an ImageView from a URL or a resource, optionally with a fade
 * or rounded corners, hand a loaded Bitmap to a callback, and store default placeholder, error and
 * url-empty images for later loads.
 */
package com.fenrorex.model.common.image.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IImagerServer {

    void loadImagerByUrl(Context context,String pathUrl, ImageView imageView);

    /**
     * In GlideImagerServer a holder equal to ImagerStrategyManager.IMAGE_HOLDER_DEFAULT picks the
     * stored default instead, when one is set.
     */
    void loadImagerByUrl(Context context, String pathUrl, int placeHolder, int errorHolder, int urlEmptyHolder, ImageView imageView);

    void loadImagerByUrlWithDefaultAnimator(Context context, String pathUrl, ImageView imageView);

    void loadImagerByResource(Context context, int resourceId, ImageView imageView);

    void loadImagerByResourceWithDefaultAnimator(Context context, int resourceId, ImageView imageView);

    void loadImagerToBitmap(Context context, String pathUrl, LoadImagerToBitmapCallBack imagerToBitmapCallBack);

    /**
     * radius  圆角弧度
     */
    void loadImagerToRound(Context context, String pathUrl, int radius, ImageView imageView);

    void setPlaceHolder(int imageResource);

    void setErrorHolder(int imageResource);

    void setUrlEmptyHolder(int imageResource);

    /**
     * Both shown implementations call this only after a successful load.
     */
    interface LoadImagerToBitmapCallBack {
        void onReceiveBitmap(Bitmap bitmap);
    }
}
