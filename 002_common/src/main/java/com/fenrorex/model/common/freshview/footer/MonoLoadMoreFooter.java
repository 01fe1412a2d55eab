/*
 * Load-more footer for SmartRefreshLayout. It is a horizontal row: a 40dp box with a spinner
 * animation laid over a rounded logo, followed by a status label. The refresh layout drives it
 * through onStateChanged, which sets the label for each state, onStartAnimator, which swaps the
 * logo for the spinner, and onFinish, which swaps them back and returns a 500 ms delay.
 * setLoadmoreFinished switches it into an all-loaded mode in which those callbacks change nothing.
 * In FixedBehind style it also puts its own background on the layout on ReleaseToLoad and restores
 * the original on None.
 */
package com.fenrorex.model.common.freshview.footer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.model.common.R;
import com.fenrorex.model.common.framework.CommonApplicationServer;
import com.fenrorex.model.common.view.RoundImageView;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 上拉加载更多 Footer
 * 包含 进度动画、Logo 和 一个文字描述
 */
public class MonoLoadMoreFooter extends LinearLayout implements RefreshFooter {

    /**
     * Resolved at class load, so CommonApplicationServer.initApplication must already have run;
     * otherwise the static block calls getString on null.
     */
    private static Context mContext = CommonApplicationServer.getmApplication();

    public static String REFRESH_FOOTER_PULLUP;
    public static String REFRESH_FOOTER_RELEASE;
    public static String REFRESH_FOOTER_LOADING;
    public static String REFRESH_FOOTER_FINISH;
    public static String REFRESH_FOOTER_ALLLOADED;

    static{
        REFRESH_FOOTER_PULLUP = mContext.getString(R.string.common_fenrorex_module_up_load);
        REFRESH_FOOTER_RELEASE = mContext.getString(R.string.common_fenrorex_module_immediately_load);
        REFRESH_FOOTER_LOADING = mContext.getString(R.string.common_fenrorex_module_loading);
        REFRESH_FOOTER_FINISH = mContext.getString(R.string.common_fenrorex_module_load_complted);
        REFRESH_FOOTER_ALLLOADED = mContext.getString(R.string.common_fenrorex_module_all_load_complted);
    }

    private TextView mBottomText;
    private ImageView mProgressView;
    private AnimationDrawable mProgressDrawable;
    private RoundImageView mImageViewLogo;
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    private boolean mLoadmoreFinished = false;
    private Runnable restoreRunable;

    public MonoLoadMoreFooter(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MonoLoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MonoLoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Fully transparent; in FixedBehind style this background, or the colour from
        // setPrimaryColors, is what replaceRefreshLayoutBackground puts on the layout.
        this.setBackgroundColor(Color.parseColor("#00000000"));

        // dip2px converts dp to pixels by screen density, so the 60dp minimum height is about
        // 120px at density 2.
        DensityUtil density = new DensityUtil();
        this.setGravity(Gravity.CENTER);
        setMinimumHeight(density.dip2px(60));

        //LL 包含 RelativeLayout，RelativeLayout 包含 进度动画和 Logo
        RelativeLayout contains = new RelativeLayout(context);
        // The 40dp square box plus its 20dp right margin keeps the label clear of the icons.
        LayoutParams containsParams = new LayoutParams(density.dip2px(40), density.dip2px(40));
        containsParams.rightMargin = density.dip2px(20);

        addView(contains, containsParams);
        //刷新的 进度条
        mProgressView = new ImageView(context);
        // The cast requires this resource to be a frame animation; the same drawable instance is
        // started and stopped later.
        mProgressDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.common_load_animation);
        mProgressView.setImageDrawable(mProgressDrawable);
        RelativeLayout.LayoutParams lpPregressParams = new RelativeLayout.LayoutParams(density.dip2px(20), density.dip2px(20));
        // The 20dp spinner is centred in the box, while the 40dp logo fills it, so the two overlap
        // and only visibility decides which one shows.
        lpPregressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contains.addView(mProgressView, lpPregressParams);
        //Logo
        mImageViewLogo = new RoundImageView(context);
        mImageViewLogo.setCurrMode(RoundImageView.MODE_ROUND);
        mImageViewLogo.setCurrRound(density.dip2px(5));
        LayoutParams logoParams = new LayoutParams(density.dip2px(40), density.dip2px(40));
        contains.addView(mImageViewLogo, logoParams);
        //文字描述
        mBottomText = new TextView(context, attrs, defStyleAttr);
        // White with alpha 0x99, about 60% opacity.
        mBottomText.setTextColor(0x99ffffff);
        mBottomText.setTextSize(16);
        mBottomText.setText(REFRESH_FOOTER_PULLUP);
        addView(mBottomText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // At runtime the spinner starts hidden until onStartAnimator; in the layout editor it
        // stays visible for preview.
        if (!isInEditMode()) {
            mProgressView.setVisibility(GONE);
        }
    }


    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
    }

    /**
     * Drag progress is ignored; the footer changes only on state changes, the start animation and
     * finish.
     */
    @Override
    public void onPullingUp(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onPullReleasing(float percent, int offset, int headHeight, int extendHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headHeight, int extendHeight) {
        // In all-loaded mode the logo stays visible and no animation runs.
        if (!mLoadmoreFinished) {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressDrawable.start();
            mImageViewLogo.setVisibility(GONE);
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // The success flag is ignored; the same finished text shows either way, and 500 is the
        // delay before the layout springs back, while all-loaded mode returns 0 and leaves the
        // view as it is.
        if (!mLoadmoreFinished) {
            mProgressDrawable.stop();
            mImageViewLogo.setVisibility(VISIBLE);
            mProgressView.setVisibility(GONE);
            mBottomText.setText(REFRESH_FOOTER_FINISH);
            return 500;//延迟500毫秒之后再弹回
        }
        return 0;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Only FixedBehind style reacts: colors[0] becomes the background and colors[1] the text
        // colour; with one colour the text is grey 0xff666666 on opaque white and white otherwise,
        // and an empty array changes nothing.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            if (colors.length > 1) {
                setBackgroundColor(colors[0]);
                mBottomText.setTextColor(colors[1]);
            } else if (colors.length > 0) {
                setBackgroundColor(colors[0]);
                if (colors[0] == 0xffffffff) {
                    mBottomText.setTextColor(0xff666666);
                } else {
                    mBottomText.setTextColor(0xffffffff);
                }
            }
        }
    }

    @Override
    public boolean setLoadmoreFinished(boolean finished) {
        // Acts only on a real change, so repeated calls with the same value keep the current text;
        // the method returns true on every path.
        if (mLoadmoreFinished != finished) {
            mLoadmoreFinished = finished;
            if (finished) {
                mBottomText.setText(REFRESH_FOOTER_ALLLOADED);
            } else {
                mBottomText.setText(REFRESH_FOOTER_PULLUP);
            }
            // The spinner is stopped and hidden in both directions, while the logo's visibility is
            // left as it was.
            mProgressDrawable.stop();
            mProgressView.setVisibility(View.GONE);
        }
        return true;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (!mLoadmoreFinished) {
            // None falls through to PullToUpLoad, so the background is restored and the label
            // reset; unlisted states leave the label unchanged.
            switch (newState) {
                case None:
                    restoreRefreshLayoutBackground();
                    // fall through
                case PullToUpLoad:
                    mBottomText.setText(REFRESH_FOOTER_PULLUP);
                    return;
                case ReleaseToLoad:
                    mBottomText.setText(REFRESH_FOOTER_RELEASE);
                    // Swaps only in FixedBehind style, and only once per release, until None runs
                    // the restore.
                    replaceRefreshLayoutBackground(refreshLayout);
                    return;
                case Loading:
                    mBottomText.setText(REFRESH_FOOTER_LOADING);
                    return;
            }
        }
    }

    private void restoreRefreshLayoutBackground() {
        // The runnable is cleared after running, so the next ReleaseToLoad swaps the background
        // again.
        if (restoreRunable != null) {
            restoreRunable.run();
            restoreRunable = null;
        }
    }

    private void replaceRefreshLayoutBackground(RefreshLayout refreshLayout) {
        // The null check captures the layout's original background once; a second ReleaseToLoad
        // would otherwise capture the footer's own background and lose the original.
        if (restoreRunable == null && mSpinnerStyle == SpinnerStyle.FixedBehind) {
            restoreRunable = new Runnable() {
                // This field initializer runs when the Runnable is created, which is before the
                // next statement replaces the background, so it holds the original.
                Drawable drawable = refreshLayout.getLayout().getBackground();

                @Override
                public void run() {
                    refreshLayout.getLayout().setBackgroundDrawable(drawable);
                }
            };
            // The layout now shows the footer's background until None restores it; the restore
            // does not check the style, so it still runs if the style changes in between.
            refreshLayout.getLayout().setBackgroundDrawable(getBackground());
        }
    }

    /**
     * The style must be set before a ReleaseToLoad for the background swap and setPrimaryColors to
     * take effect.
     */
    public MonoLoadMoreFooter setSpinnerStyle(SpinnerStyle mode) {
        this.mSpinnerStyle = mode;
        return this;
    }

    /**
     * Replaces any label colour set earlier, including one from setPrimaryColors.
     */
    public MonoLoadMoreFooter setAccentColor(@ColorInt int accentColor) {
        this.mBottomText.setTextColor(accentColor);
        return this;
    }

}
