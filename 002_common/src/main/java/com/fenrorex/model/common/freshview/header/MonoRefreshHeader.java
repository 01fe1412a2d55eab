/*
 * Builds a pull-to-refresh header for SmartRefreshLayout. It lays out a centered column with a
 * status line and a last-update line, plus a 40dp box on the left that holds a frame animation
 * under a rounded logo. The refresh layout drives it through onStateChanged, onStartAnimator and
 * onFinish, which swap the status text and switch between showing the logo and the animation. The
 * last successful refresh time is stored in SharedPreferences under a key for each hosting context
 * class and is shown from construction on. With the FixedBehind spinner style, reaching
 * ReleaseToRefresh copies this header's background onto the refresh layout, and returning to None
 * puts the saved background back.
 */
package com.fenrorex.model.common.freshview.header;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.model.common.R;
import com.fenrorex.model.common.framework.CommonApplicationServer;
import com.fenrorex.model.common.view.RoundImageView;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonoRefreshHeader extends RelativeLayout implements RefreshHeader {

    /**
     * These static strings are resolved from the application context once, when the class is first
     * loaded, so that context must already exist; a null application throws here and fails class
     * initialization.
     */
    public static Context mContext = CommonApplicationServer.getmApplication();
    public static String REFRESH_HEADER_PULLDOWN =
            mContext.getString(R.string.common_fenrorex_module_down_refresh);
    public static String REFRESH_HEADER_REFRESHING =
            mContext.getString(R.string.common_fenrorex_module_refreshing);
    public static String REFRESH_HEADER_RELEASE =
            mContext.getString(R.string.common_fenrorex_module_immediately_refresh);
    public static String REFRESH_HEADER_FINISH =
            mContext.getString(R.string.common_fenrorex_module_compted_refresh);
    public static String REFRESH_HEADER_FAILED =
            mContext.getString(R.string.common_fenrorex_module_failed_refresh);
    private String mLastRefresh = mContext.getString(R.string.common_fenrorex_module_last_refresh);
    private Date mLastTime;
    /**
     * Month and day are not zero-padded and the time uses 24-hour format. The pattern's leading
     * space plus the one added in setLastUpdateTime leaves two spaces after the prefix.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat(" M-d HH:mm", Locale.CHINA);
    private SharedPreferences mShared;
    /**
     * This is only the base key: initView appends the context's class name, so each hosting screen
     * class keeps its own last-refresh time.
     */
    private String KEY_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";

    private TextView mTextView_hit_text;
    private TextView mTextView_data;
    /**
     * Translate is the default; only FixedBehind makes onStateChanged swap the refresh layout's
     * background.
     */
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    private ImageView mImageView_animat;
    private Drawable mDrawable_animat;
    private AnimationDrawable mAnimationDrawable;
    private RoundImageView mImageView_logo;

    public MonoRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public MonoRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MonoRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The background is fully transparent, so whatever lies behind the header shows through
        // until setPrimaryColors sets a color.
        setBackgroundColor(Color.parseColor("#00000000"));

        DensityUtil density = new DensityUtil();
        setMinimumHeight(density.dip2px(80));
        LinearLayout layout = new LinearLayout(context);
        layout.setId(android.R.id.widget_frame);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lpHeaderLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpHeaderLayout.addRule(CENTER_IN_PARENT);
        addView(layout, lpHeaderLayout);

        mTextView_hit_text = new TextView(context);
        mTextView_hit_text.setTextColor(0x99ffffff);
        mTextView_hit_text.setText(REFRESH_HEADER_PULLDOWN);
        mTextView_hit_text.setTextSize(16);
        mTextView_data = new TextView(context);
        mTextView_data.setTextColor(0x99ffffff);
        mTextView_data.setTextSize(12);
        LinearLayout.LayoutParams lpHeaderText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpHeaderText.leftMargin = density.dip2px(20);
        lpHeaderText.rightMargin = density.dip2px(20);
        layout.addView(mTextView_hit_text, lpHeaderText);
        LinearLayout.LayoutParams lpUpdateText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpUpdateText.topMargin = density.dip2px(4);
        layout.addView(mTextView_data, lpUpdateText);
        // A 40dp square on the left. The 20dp animation is centered in it, and the logo, added
        // afterwards at full size, is drawn over the animation.
        RelativeLayout imageContains = new RelativeLayout(context);
        LayoutParams imageContainsParams = new LayoutParams(density.dip2px(40), density.dip2px(40));
        imageContainsParams.leftMargin = density.dip2px(20);
        imageContainsParams.addRule(CENTER_VERTICAL);
        imageContainsParams.addRule(ALIGN_PARENT_LEFT);
        addView(imageContains, imageContainsParams);
        mImageView_animat = new ImageView(context);
        mDrawable_animat = context.getResources().getDrawable(R.drawable.common_load_animation);
        mImageView_animat.setImageDrawable(mDrawable_animat);
        // The cast requires the drawable resource to be a frame animation; any other drawable type
        // throws ClassCastException during construction.
        mAnimationDrawable = (AnimationDrawable) mImageView_animat.getDrawable();
        LayoutParams lpProgress = new LayoutParams(density.dip2px(20), density.dip2px(20));
        lpProgress.addRule(CENTER_IN_PARENT);
        imageContains.addView(mImageView_animat, lpProgress);
        //加载logo图片
        mImageView_logo = new RoundImageView(context);
        mImageView_logo.setCurrMode(RoundImageView.MODE_ROUND);
        mImageView_logo.setCurrRound(density.dip2px(5));
        android.widget.RelativeLayout.LayoutParams logoImageViewParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageContains.addView(mImageView_logo, logoImageViewParams);

        // This must run before the preference read below, because both the read and every later
        // write use the key with the class name appended.
        KEY_LAST_UPDATE_TIME += context.getClass().getName();
        mShared = context.getSharedPreferences("XiniuRefreshHeader", Context.MODE_PRIVATE);
        // Reads the stored time and falls back to now when nothing is stored yet.
        // setLastUpdateTime then writes it back, because mShared is already assigned at this
        // point.
        setLastUpdateTime(new Date(mShared.getLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis())));
    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        // Called as the refresh starts; hiding the logo that covers the animation makes the
        // animation visible.
        mImageView_logo.setVisibility(View.GONE);
        mAnimationDrawable.start();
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
    public void setPrimaryColors(int... colors) {
        // With two or more colors, the first is the background and the second is the text color.
        // The date line keeps the second color's RGB but forces alpha to 0x99, so 0xff333333
        // becomes 0x99333333. A BitmapDrawable background is never replaced.
        if (colors.length > 1) {
            if (!(getBackground() instanceof BitmapDrawable)) {
                setBackgroundColor(colors[0]);
            }
            mTextView_hit_text.setTextColor(colors[1]);
            mTextView_data.setTextColor(0x99000000 | (colors[1] & 0x00ffffff));
        } else if (colors.length > 0) {
            if (!(getBackground() instanceof BitmapDrawable)) {
                setBackgroundColor(colors[0]);
            }
            // With a single color, an opaque white background gets gray text and any other color
            // gets white text; an empty array changes nothing.
            if (colors[0] == 0xffffffff) {
                mTextView_hit_text.setTextColor(0xff666666);
                mTextView_data.setTextColor(0x99666666);
            } else {
                mTextView_hit_text.setTextColor(0xffffffff);
                mTextView_data.setTextColor(0xaaffffff);
            }
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // Returns the header to its idle look: the logo is shown and the animation is stopped and
        // hidden.
        mImageView_logo.setVisibility(View.VISIBLE);
        mAnimationDrawable.stop();
        mImageView_animat.setVisibility(View.GONE);
        if (success) {
            mTextView_hit_text.setText(REFRESH_HEADER_FINISH);
            // Only a successful refresh updates and stores the timestamp; a failure keeps the
            // previous time on screen.
            setLastUpdateTime(new Date());
        } else {
            mTextView_hit_text.setText(REFRESH_HEADER_FAILED);
        }
        // The return value is the delay in milliseconds the layout waits before closing the
        // header; 0 closes it at once.
        return 0;
    }

    public MonoRefreshHeader setSpinnerStyle(SpinnerStyle mSpinnerStyle) {
        this.mSpinnerStyle = mSpinnerStyle;
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // None has no break, so after restoring the background it also runs the
            // PullDownToRefresh branch, which resets the text and hides the animation.
            case None:
                restoreRefreshLayoutBackground();                   //恢复背景
            case PullDownToRefresh:
                mTextView_hit_text.setText(REFRESH_HEADER_PULLDOWN);
                mImageView_animat.setVisibility(GONE);
                break;
            case Refreshing:
                mTextView_hit_text.setText(REFRESH_HEADER_REFRESHING);
                mImageView_animat.setVisibility(VISIBLE);
                break;
            case ReleaseToRefresh:
                // The animation already starts on release, before Refreshing makes its view
                // visible; this branch leaves the view's visibility unchanged.
                mTextView_hit_text.setText(REFRESH_HEADER_RELEASE);
                mAnimationDrawable.start();
                replaceRefreshLayoutBackground(refreshLayout);        //配置背景
                break;
            default:
                break;
        }

    }

    /**
     * Non-null only while a replaced background is waiting to be restored. It also blocks a second
     * capture, which would otherwise save this header's own background as the original.
     */
    private Runnable restoreRunable;

    //替换RefreshLayout的背景,配合Header使用
    private void replaceRefreshLayoutBackground(RefreshLayout refreshLayout) {
        if (restoreRunable == null && mSpinnerStyle == SpinnerStyle.FixedBehind) {
            restoreRunable = new Runnable() {
                // This field initializer runs when the Runnable is created, so it captures the
                // refresh layout's background before the line after the Runnable replaces it.
                Drawable drawable = refreshLayout.getLayout().getBackground();

                @Override
                public void run() {
                    refreshLayout.getLayout().setBackgroundDrawable(drawable);
                }
            };
            refreshLayout.getLayout().setBackgroundDrawable(getBackground());
        }
    }

    //恢复RefreshLayout的背景
    private void restoreRefreshLayoutBackground() {
        // Clearing the field after running it lets the next ReleaseToRefresh capture the
        // background again; reaching None with nothing pending does nothing.
        if (restoreRunable != null) {
            restoreRunable.run();
            restoreRunable = null;
        }
    }
    /**
     * Updates the date line and stores the time as epoch milliseconds. Storing is skipped in the
     * layout editor preview and while mShared is still null.
     */
    public MonoRefreshHeader setLastUpdateTime(Date time) {
        mLastTime = time;
        mTextView_data.setText(mLastRefresh + " " + mFormat.format(time));
        if (mShared != null && !isInEditMode()) {
            mShared.edit().putLong(KEY_LAST_UPDATE_TIME, time.getTime()).apply();
        }
        return this;
    }
}
