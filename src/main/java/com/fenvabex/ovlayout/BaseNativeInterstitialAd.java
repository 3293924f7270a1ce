/*
 * Base dialog fragment that shows a native interstitial ad. Subclasses supply the layout and
 * bindView, and callers chain data, addContainer and setOnAdLisenter before calling show with a
 * fragment manager. onCreateView inflates the layout once and reuses it. It wraps the content in a
 * new frame, either directly or inside the supplied container, binds the data and reports the show
 * to the listener. The dialog swallows the back key and starts unfocusable until show clears that
 * flag; every dismissal reports a close.
 */
package com.fenvabex.ovlayout;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvabex.utils.LogUtils;

public abstract class BaseNativeInterstitialAd extends DialogFragment {
    private static final float DEFAULT_DIM=0.2f;
    private static final String TAG="base_navtive_interstitial_ad";
    /**
     * Optional wrapper view supplied by addContainer; when null, the content sits directly in the
     * frame.
     */
    private ViewGroup mContainer=null;
    private boolean isAddContainer =false;
    protected OnAdLisenter onAdLisenter;
    protected NativeInterstitialData mData;
    /**
     * Receives the outer frame, not the inflated content, so views must be looked up through it.
     */
    public abstract void bindView(View view,NativeInterstitialData data);

    private View contentView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.OVNativeInterstitialDialog);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The content view survives view recreation, so it is inflated only once per fragment
        // instance.
        if(contentView==null) {
            contentView = inflater.inflate(getLayoutRes(), container, false);
        }
        // removeAllViews empties the whole previous parent, not only this view, so that it can be
        // added again.
        if(contentView.getParent()!=null){
            ((ViewGroup) contentView.getParent()).removeAllViews();
        }
        FrameLayout parent = new FrameLayout(getActivity());
        if(mContainer==null) {
            Log.d(Constants.LOG_TAG,"this is vivo.");
            parent.addView(contentView);
        }else{
            Log.d(Constants.LOG_TAG,"this is oppo.");
            // The container is detached from its previous parent the same way before it is reused.
            if(mContainer.getParent()!=null){
                LogUtils.D("mContainer has parent");
                ((ViewGroup) mContainer.getParent()).removeAllViews();
            }else{
                LogUtils.D("mContainer hasn't parent");
            }
            mContainer.addView(contentView);
            parent.addView(mContainer);
        }
        // Without data nothing is bound and clicks are not reported.
        if(mData!=null) {
            bindView(parent, mData);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAdLisenter!=null){
                        onAdLisenter.onAdClick(v);
                    }
                }
            });
        }
        // The listener receives the container when addContainer was called, otherwise the frame.
        if(onAdLisenter!=null){
            if(isAddContainer){
                onAdLisenter.onAdShow(mContainer);
            }else {
                onAdLisenter.onAdShow(parent);
            }
        }
        return parent;
    }

    public BaseNativeInterstitialAd addContainer(ViewGroup mContainer) {
        this.mContainer = mContainer;
        this.isAddContainer=true;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(getCancelOutside());
        Log.d(Constants.LOG_TAG,"onViewCreated." + mData);
        // The window starts unfocusable, and show clears it after 200 ms.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // The back key is consumed, so the ad cannot be closed with it; every other key
                // passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }else{
                    return false; //默认返回 false
                }
            }
        });
    }
    public BaseNativeInterstitialAd data(NativeInterstitialData data){
        mData=data;
        return this;
    }

    public abstract int getLayoutRes();

    /**
     * A non-positive value makes onStart use wrap-content height.
     */
    public int getHeight(){
        return -1;
    }

    /**
     * Subclasses return true to let a touch outside the dialog close it.
     */
    public boolean getCancelOutside() {
        return false;
    }
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount=getDimAmount(); //设置对话框以外darken的程度
        params.width=WindowManager.LayoutParams.WRAP_CONTENT;
        // Example: getHeight() returning 600 sets a fixed height of 600, while the default -1
        // falls back to WRAP_CONTENT.
        if(getHeight()>0) {
            params.height = getHeight();
        }else{
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        //控制对话框在中间，如果在底部弹出则使用Gravity.BOTTOM
        params.gravity=Gravity.CENTER;
        window.setAttributes(params);
    }

    public String getFragmentTag(){
        return TAG;
    }
    public float getDimAmount(){
        return DEFAULT_DIM;
    }
    /**
     * Removes any earlier instance of this fragment before showing it under getFragmentTag. The
     * Handler binds to the calling thread's looper, so this must be called on a thread that has
     * one. Exceptions are printed and swallowed.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            fragmentManager.beginTransaction().remove(this).commit();
            this.show(fragmentManager, getFragmentTag());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog may already be gone when the delay ends, for example after a
                    // quick dismissal.
                    if(getDialog()!=null) {
                        Log.d(Constants.LOG_TAG, "show clearFlags.");
                        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }else{
                        Log.w(Constants.LOG_TAG,"dialog is null");
                    }
                }
            }, 200);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, and the listener is told each time.
        dismissAllowingStateLoss();
        if(onAdLisenter!=null) {
            onAdLisenter.onAdClose();
        }
    }

    public void setOnAdLisenter(OnAdLisenter onAdLisenter) {
        this.onAdLisenter = onAdLisenter;
    }
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Without a window there is nothing to style.
        if(window==null){
            return;
        }
        // Immersive sticky mode hides the navigation bar while the ad is shown, on KitKat and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
        }
    }

}
