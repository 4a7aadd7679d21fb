/*
 * Lets web content such as video go fullscreen inside a WebView's activity by placing the supplied
 * view in a black, touch-absorbing container over the window's decor view. onShowCustomView stores
 * the view, callback and requested orientation and sets the window fullscreen flag.
 * onHideCustomView undoes these steps and tells the callback the view is gone. A non-null
 * mCustomView marks the fullscreen state, and each instance serves the one activity it was built
 * with.
 */
package com.dorravan.sokbo.base;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class FullscreenableChromeClient extends WebChromeClient {

    private Activity mActivity = null;
    private FrameLayout mFullscreenContainer;
    /**
     * Shared by container and view so both fill their parent.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private int mOriginalOrientation;

    public FullscreenableChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
        Toast.makeText(mActivity, "onShowCustomView", Toast.LENGTH_SHORT);

        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            // A second request while one view is showing is refused by calling its callback at
            // once, so at most one custom view is held.
            paramCustomViewCallback.onCustomViewHidden();
            return;
        }

        // Save the current orientation so that we can restore it
        // when exiting fullscreen mode
        mOriginalOrientation = mActivity.getRequestedOrientation();

        // 전체화면 처리
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        // The decor view is cast to FrameLayout and the container is added on top of the existing
        // content.
        mFullscreenContainer = new FullscreenHolder(mActivity);
        mFullscreenContainer.addView(paramView, COVER_SCREEN_PARAMS);

        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);

        mCustomView = paramView;
        setFullscreen(true);
        mCustomViewCallback = paramCustomViewCallback;

        super.onShowCustomView(paramView, paramCustomViewCallback);
    }

    @Override
    public void onShowCustomView(View paramView, int paramInt, CustomViewCallback paramCustomViewCallback) {
        Toast.makeText(mActivity, "onShowCustomView-0", Toast.LENGTH_SHORT);
        // The overload's orientation int is ignored; both paths share one handler.
        onShowCustomView(paramView, paramCustomViewCallback);
    }

    @Override
    public void onHideCustomView() {
        Toast.makeText(mActivity, "onHideCustomView", Toast.LENGTH_SHORT);

        // A hide without an earlier show, or a repeated hide, does nothing.
        if (mCustomView == null)
            return;

        // Runs while mCustomView is still set, so setFullscreen can reset that view's system UI
        // flags before it is released.
        setFullscreen(false);

        // 다시 원래의 화면 처리
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();

        // Restore the original orientation.
        mActivity.setRequestedOrientation(mOriginalOrientation);

    }

    private void setFullscreen(boolean enabled) {
        Toast.makeText(mActivity, "setFullscreen", Toast.LENGTH_SHORT);

        Window win = mActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR sets and AND-NOT clears only this bit, leaving the window's other flags unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    private static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Returning true consumes every touch so none reach the WebView beneath.
            return true;
        }
    }
}
