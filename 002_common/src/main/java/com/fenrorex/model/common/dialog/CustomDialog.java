/*
 * Builds a dialog from a caller-supplied layout resource and lets callers fill in its text, images
 * and click handlers by view id. The layout is inflated only in onCreate, so every setter, which
 * looks views up in mContainLayout, must be called after onCreate has run, for example after
 * show(). Each setter returns the dialog so calls can be chained. A setter makes no change when
 * the id is not found in the layout or the view has the wrong type.
 */
package com.fenrorex.model.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.model.common.R;
import com.fenrorex.model.common.image.strategyManager.ImagerStrategyManager;

public class CustomDialog extends Dialog {

    private int mLayoutId;
    private View mContainLayout;
    private Dialog mDialog;

    public CustomDialog(@NonNull Context context) {
        super(context);

    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * Only this constructor sets mLayoutId, which onCreate inflates, and it applies the module's
     * own dialog style; the other constructors leave mLayoutId at its default.
     */
    public CustomDialog(Context context, int layoutId, Object listener) {
        super(context,  R.style.commonmodule_module_custom_dialog_style);
        mLayoutId = layoutId;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainLayout = View.inflate(getContext(),mLayoutId,null);
        setContentView(mContainLayout);
    }

    /**
     * Views that exist but are not TextViews are skipped, so a wrong id gives no error and no
     * change.
     */
    public Dialog setText(int textId,String text){
        View view = mContainLayout.findViewById(textId);
        if (view == null){
            return this;
        }
        if (view instanceof TextView){
            ((TextView) view).setText(text);
       }
        return this;
    }

    /**
     * Any exception thrown by setImageResource is swallowed, leaving the ImageView unchanged.
     */
    public Dialog setImage(int imageId, int imageRes){
        View view = mContainLayout.findViewById(imageId);
        if (view == null){
            return this;
        }
        if (view instanceof ImageView){
            try {
                ((ImageView)view).setImageResource(imageRes);
            }catch (Exception e){
            }
        }
        return this;
    }

    /**
     * Loading goes through the ImagerStrategyManager; an exception thrown from that call is
     * swallowed.
     */
    public Dialog setImage(int imageId, String resourceUrl){
        View view = mContainLayout.findViewById(imageId);
        if (view == null){
            return this;
        }
        if (view instanceof ImageView){
            try {
                ImagerStrategyManager.newInstance().loadImagerByUrl(getContext(),resourceUrl,(ImageView)view);
            }catch (Exception e){
            }
        }
        return this;
    }


    /**
     * A null listener returns before the lookup, so it never clears a listener that is already
     * set.
     */
    public Dialog setOnClickListener(int id, View.OnClickListener listener){
        if (listener == null){
            return this;
        }
        View view = mContainLayout.findViewById(id);
        if (view != null){
            view.setOnClickListener(listener);
        }
        return this;
    }

}
