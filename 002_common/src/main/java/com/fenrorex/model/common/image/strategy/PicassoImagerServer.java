/*
 * Loads images through Picasso, keeping placeholder, error and url-empty holder ids in fields
 * where -1 means unset. URL loads add the stored placeholder when set, then pass through
 * withHolders, which adds the error image and, for a null url, swaps in the url-empty image; that
 * order matters because the later placeholder call wins. Resource loads and the bitmap load do not
 * use the stored holders.
 */
package com.fenrorex.model.common.image.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenrorex.model.common.image.api.IImagerServer;
import com.fenrorex.model.common.image.glideHelper.PicassoRoundTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class PicassoImagerServer implements IImagerServer {
    private int mTransitionTime = 2000;
    private int mPlaceHolder = -1;
    private int mErrorHolder = -1;
    private int mUrlEmptyHolder = -1;

    @Override
    public void loadImagerByUrl(Context context, String pathUrl, ImageView imageView) {

        // The branch keeps -1 from reaching placeholder, so only a stored id is ever applied.
        if (mPlaceHolder == -1) {
            withHolders(Picasso.with(context)
                    .load(pathUrl), pathUrl)
                    .into(imageView);
        } else {
            withHolders(Picasso.with(context)
                    .load(pathUrl)
                    .placeholder(mPlaceHolder), pathUrl)
                    .into(imageView);
        }
    }

    @Override
    public void loadImagerByUrl(Context context, String pathUrl, int placeHolder, int errorHolder, int urlEmptyHolder,
                                ImageView imageView) {

        // The given placeholder and error ids are applied directly, with no check for -1 or
        // IMAGE_HOLDER_DEFAULT and no use of the stored holders.
        Picasso.with(context)
                .load(pathUrl)
                .placeholder(placeHolder)
                .error(errorHolder)
                .into(imageView);
    }

    @Override
    public void loadImagerByUrlWithDefaultAnimator(Context context, String pathUrl, ImageView imageView) {
        // Same steps as loadImagerByUrl; the animation is Picasso's own fade, which stays on
        // because noFade is not called.
        if (mPlaceHolder == -1) {
            withHolders(Picasso.with(context)
                    .load(pathUrl), pathUrl)
                    .into(imageView);
        } else {
            withHolders(Picasso.with(context)
                    .load(pathUrl)
                    .placeholder(mPlaceHolder), pathUrl)
                    .into(imageView);
        }


    }

    @Override
    public void loadImagerByResource(Context context, int resourceId, ImageView imageView) {
        // noFade turns off Picasso's fade-in, which is what sets this apart from
        // loadImagerByResourceWithDefaultAnimator.
        Picasso.with(context)
                .load(resourceId)
                .noFade()
                .into(imageView);
    }

    @Override
    public void loadImagerByResourceWithDefaultAnimator(Context context, int resourceId, ImageView imageView) {
        Picasso.with(context)
                .load(resourceId)
                .into(imageView);
    }

    @Override
    public void loadImagerToBitmap(Context context, String pathUrl, LoadImagerToBitmapCallBack imagerToBitmapCallBack) {

        // No holders are applied, and only onBitmapLoaded forwards a result, so on failure the
        // callback is never called.
        Picasso.with(context)
                .load(pathUrl)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // A null callback is allowed and simply drops the bitmap.
                        if (imagerToBitmapCallBack != null) {
                            imagerToBitmapCallBack.onReceiveBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });


    }

    @Override
    public void loadImagerToRound(Context context, String pathUrl, int radius, ImageView imageView) {

        if (mPlaceHolder == -1) {
            withHolders(Picasso.with(context)
                    .load(pathUrl)
                    .transform(new PicassoRoundTransform(radius)), pathUrl)
                    .into(imageView);
        } else {
            // The placeholder is set before withHolders, so for a null url the url-empty holder
            // replaces it; the rounding transform is applied to the loaded bitmap.
            withHolders(Picasso.with(context)
                    .load(pathUrl)
                    .placeholder(mPlaceHolder)
                    .transform(new PicassoRoundTransform(radius)), pathUrl)
                    .into(imageView);
        }

    }

    /**
     * Adds the stored error holder, and for a null url the stored url-empty holder, which Picasso
     * shows in the placeholder's place.
     */
    private RequestCreator withHolders(RequestCreator request, String pathUrl) {
        if (mErrorHolder != -1) {
            request.error(mErrorHolder);
        }
        // Example: with setPlaceHolder(4) and setUrlEmptyHolder(9), a null url shows 9 while a
        // non-null url keeps 4.
        if (pathUrl == null && mUrlEmptyHolder != -1) {
            request.placeholder(mUrlEmptyHolder);
        }
        return request;
    }

    @Override
    public void setPlaceHolder(int imageResource) {
        this.mPlaceHolder = imageResource;
    }

    @Override
    public void setErrorHolder(int imageResource) {
        this.mErrorHolder = imageResource;
    }

    @Override
    public void setUrlEmptyHolder(int imageResource) {

        this.mUrlEmptyHolder = imageResource;

    }
}
