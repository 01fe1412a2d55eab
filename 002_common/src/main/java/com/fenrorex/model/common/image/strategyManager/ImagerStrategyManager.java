/*
 * Shared entry point for image loading that forwards every IImagerServer call to a swappable
 * strategy, starting with a GlideImagerServer. Holder ids live in the strategy, not here, so
 * replacing it through setmImagerStrategy starts from the new strategy's own holders; set the
 * strategy first, then the holders. The setters skip a null strategy, while the load calls use it
 * directly and need one set.
 */
package com.fenrorex.model.common.image.strategyManager;

import android.content.Context;
import android.widget.ImageView;

import com.fenrorex.model.common.image.api.IImagerServer;
import com.fenrorex.model.common.image.strategy.GlideImagerServer;

public class ImagerStrategyManager implements IImagerServer {
    /**
     * Receives every forwarded call; it is set to a GlideImagerServer before the instance is
     * published and can be replaced afterwards.
     */
    private IImagerServer mImagerStrategy;

    private static volatile ImagerStrategyManager mInstance;
    /**
     * Holder value that GlideImagerServer's explicit-holder load treats as a request for the
     * stored holder.
     */
    public static final int IMAGE_HOLDER_DEFAULT = 0;

    private ImagerStrategyManager() {
    }

    /**
     * Despite its name, this always returns the one shared instance. The second null check inside
     * the lock stops two threads that both passed the first check from each creating one, and the
     * instance is published only once its strategy is set.
     */
    public static ImagerStrategyManager newInstance() {
        if (mInstance == null) {
            synchronized (ImagerStrategyManager.class) {
                if (mInstance == null) {
                    ImagerStrategyManager instance = new ImagerStrategyManager();
                    instance.mImagerStrategy = new GlideImagerServer();
                    mInstance = instance;

                }
            }
        }
        return mInstance;
    }


    /**
     * Returns this so calls can be chained, as in
     * newInstance().setmImagerStrategy(s).setImageHolder(id).
     */
    public ImagerStrategyManager setmImagerStrategy(IImagerServer mImagerStrategy) {
        this.mImagerStrategy = mImagerStrategy;

        return this;
    }

    /**
     * Gives all three holders the same id, so one image serves as placeholder, error and null-url
     * image; returns this for chaining.
     */
    public ImagerStrategyManager setImageHolder(int imageResource) {

        if (mImagerStrategy != null) {
            mImagerStrategy.setUrlEmptyHolder(imageResource);
            mImagerStrategy.setErrorHolder(imageResource);
            mImagerStrategy.setPlaceHolder(imageResource);
        }
        return this;

    }


    @Override
    public void loadImagerByUrl(Context context, String pathUrl, ImageView imageView) {

        // Unlike the setters there is no null check here, so with a null strategy this throws
        // NullPointerException.
        mImagerStrategy.loadImagerByUrl(context, pathUrl, imageView);
    }

    @Override
    public void loadImagerByUrl(Context context, String pathUrl, int placeHolder, int errorHolder, int urlEmptyHolder, ImageView imageView) {

        mImagerStrategy.loadImagerByUrl(context, pathUrl, placeHolder, errorHolder, urlEmptyHolder, imageView);

    }

    @Override
    public void loadImagerByUrlWithDefaultAnimator(Context context, String pathUrl, ImageView imageView) {

        mImagerStrategy.loadImagerByUrlWithDefaultAnimator(context, pathUrl, imageView);

    }

    @Override
    public void loadImagerByResource(Context context, int resourceId, ImageView imageView) {

        mImagerStrategy.loadImagerByResource(context, resourceId, imageView);

    }

    @Override
    public void loadImagerByResourceWithDefaultAnimator(Context context, int resourceId, ImageView imageView) {
        mImagerStrategy.loadImagerByResourceWithDefaultAnimator(context, resourceId, imageView);

    }

    @Override
    public void loadImagerToBitmap(Context context, String pathUrl, LoadImagerToBitmapCallBack imagerToBitmapCallBack) {

        mImagerStrategy.loadImagerToBitmap(context, pathUrl, imagerToBitmapCallBack);

    }

    @Override
    public void loadImagerToRound(Context context, String pathUrl, int radius, ImageView imageView) {
        mImagerStrategy.loadImagerToRound(context, pathUrl, radius, imageView);
    }

    @Override
    public void setPlaceHolder(int imageResource) {
        // With a null strategy this does nothing rather than throw.
        if (mImagerStrategy != null) {
            mImagerStrategy.setPlaceHolder(imageResource);
        }
    }

    @Override
    public void setErrorHolder(int imageResource) {
        if (mImagerStrategy != null) {
            mImagerStrategy.setErrorHolder(imageResource);
        }
    }

    @Override
    public void setUrlEmptyHolder(int imageResource) {
        if (mImagerStrategy != null) {
            mImagerStrategy.setUrlEmptyHolder(imageResource);
        }
    }
}
