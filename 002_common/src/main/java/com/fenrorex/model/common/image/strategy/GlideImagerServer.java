/*
 * Loads images through Glide, applying placeholder, error and fallback images kept in three fields
 * that the setters fill in, where -1 marks a holder as unset and unset holders are not applied.
 * Each load builds fresh RequestOptions through createRequestOption, so per-call additions such as
 * the rounding transform never carry over to later loads.
 */
package com.fenrorex.model.common.image.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenrorex.model.common.image.api.IImagerServer;
import com.fenrorex.model.common.image.glideHelper.GlideRoundTransform;
import com.fenrorex.model.common.image.strategyManager.ImagerStrategyManager;

public class GlideImagerServer implements IImagerServer {
    /**
     * Cross-fade length in milliseconds for the two animated loads, handed to
     * DrawableTransitionOptions.crossFade.
     */
    private int mTransitionTime = 2000;
    private int mPlaceHolder = -1;
    private int mErrorHolder = -1;
    private int mUrlEmptyHolder = -1;

    @Override
    public void loadImagerByUrl(Context context, String pathUrl, ImageView imageView) {

        Glide.with(context)
                .load(pathUrl)
                .apply(createRequestOption())
                .into(imageView);
    }

    @Override
    public void loadImagerByUrl(Context context, String pathUrl, int placeHolder, int errorHolder, int urlEmptyHolder,
                                ImageView imageView) {

        RequestOptions options = new RequestOptions();

        // A holder equal to ImagerStrategyManager.IMAGE_HOLDER_DEFAULT (0) is replaced by the
        // stored one when that is set; otherwise the given value is used as is. Example: after
        // setPlaceHolder(7), passing 0 gives placeholder 7 and passing 5 gives 5, while with
        // nothing stored the 0 is passed through.
        if (placeHolder == ImagerStrategyManager.IMAGE_HOLDER_DEFAULT && mPlaceHolder != -1) {
            options.placeholder(mPlaceHolder);
        } else {
            options.placeholder(placeHolder);
        }

        if (errorHolder == ImagerStrategyManager.IMAGE_HOLDER_DEFAULT && mErrorHolder != -1) {
            options.error(mErrorHolder);
        } else {
            options.error(errorHolder);
        }

        // Glide shows the fallback image when the model is null, so this covers a null pathUrl
        // rather than a failed load.
        if (urlEmptyHolder == ImagerStrategyManager.IMAGE_HOLDER_DEFAULT && mUrlEmptyHolder != -1) {
            options.fallback(mUrlEmptyHolder);
        } else {
            options.fallback(urlEmptyHolder);
        }

        // This load skips createRequestOption, so only the three holders chosen above apply.
        Glide.with(context)
                .load(pathUrl)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadImagerByUrlWithDefaultAnimator(Context context, String pathUrl, ImageView imageView) {
        // Same options as loadImagerByUrl, plus a cross-fade of mTransitionTime milliseconds.
        Glide.with(context)
                .load(pathUrl)
                .apply(createRequestOption())
                .transition(new DrawableTransitionOptions().crossFade(mTransitionTime))
                .into(imageView);
    }

    @Override
    public void loadImagerByResource(Context context, int resourceId, ImageView imageView) {
        Glide.with(context)
                .load(resourceId)
                .apply(createRequestOption())
                .into(imageView);
    }

    @Override
    public void loadImagerByResourceWithDefaultAnimator(Context context, int resourceId, ImageView imageView) {
        Glide.with(context)
                .load(resourceId)
                .apply(createRequestOption())
                .transition(new DrawableTransitionOptions().crossFade(mTransitionTime))
                .into(imageView);

    }

    @Override
    public void loadImagerToBitmap(Context context, String pathUrl, LoadImagerToBitmapCallBack imagerToBitmapCallBack) {

        // The bitmap is loaded without any RequestOptions, so stored holders play no part; the
        // callback runs only from onResourceReady, so a failed load never reaches it.
        Glide.with(context)
                .asBitmap()
                .load(pathUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A null callback is accepted, and the loaded bitmap is then dropped.
                        if (imagerToBitmapCallBack != null) {
                            imagerToBitmapCallBack.onReceiveBitmap(resource);

                        }
                    }
                });
    }

    @Override
    public void loadImagerToRound(Context context, String pathUrl, int radius, ImageView imageView) {
        RequestOptions option = createRequestOption();

        // The transform goes onto the fresh options from createRequestOption, so rounding stays on
        // this request only while the stored holders still apply.
        option.transform(new GlideRoundTransform(context,radius));

        Glide.with(context)
                .load(pathUrl)
                .apply(option)
                .into(imageView);
    }

    /**
     * Builds a new RequestOptions holding each stored holder whose value is not -1; for example,
     * with only setErrorHolder(3) called, the result sets error 3 and nothing else.
     */
    private RequestOptions createRequestOption() {
        RequestOptions options = new RequestOptions();

        if (mPlaceHolder != -1) {
            options.placeholder(mPlaceHolder);
        }

        if (mErrorHolder != -1) {
            options.error(mErrorHolder);
        }
        if (mUrlEmptyHolder != -1) {
            options.fallback(mUrlEmptyHolder);
        }

        return options;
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
