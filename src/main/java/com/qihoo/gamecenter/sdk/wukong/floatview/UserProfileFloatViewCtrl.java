/*
 * Shows a UserProfileView in a floating window with the shared dialog layout parameters, and lets
 * it open full-screen dialogs as separate windows. When the view reports that a dialog is
 * attached, addOrUpdate adds the dialog's view with full-screen parameters, or updates its layout
 * if it already has a parent. A detached dialog needs no action here. close hides and destroys the
 * profile view before the base class removes the main window.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.userprofile.UserProfileView;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;

public class UserProfileFloatViewCtrl extends BaseFloatViewCtrl {

    private UserProfileView userProfileView;

    public UserProfileFloatViewCtrl(Activity activity, FloatListener listener) {
        super(activity, listener);
    }

    @Override
    public View createView(ViewCallback callback) {
        userProfileView = new UserProfileView(activity, callback, event);

        userProfileView.setLayoutCallback(new UserProfileView.LayoutListener() {

            @Override
            public void onDialogAttached(View view) {
                // Uses the windowManager that was obtained when show added the main window.
                addOrUpdate(view, createFullscreenParams());
            }

            @Override
            public void onDialogDetached(View view) {
            }

            private void addOrUpdate(View v, WindowManager.LayoutParams lp) {
                if (v != null) {
                    // A view with no parent is added; one already in a window only gets its layout
                    // replaced.
                    if (v.getParent() == null) {
                        windowManager.addView(v, lp);
                    } else {
                        windowManager.updateViewLayout(v, lp);
                    }
                }
            }
        });

        return userProfileView;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return DrawableFactory.createDialogLayoutParams(activity);
    }

    @Override
    public void close() {
        if (userProfileView != null) {
            // The view is hidden before destroy and then cleared, so repeated close calls skip it.
            userProfileView.setVisibility(View.GONE);
            userProfileView.destroy();
            userProfileView = null;
        }
        super.close();
    }

    private WindowManager.LayoutParams createFullscreenParams() {
        if (activity == null) {
            return null;
        }

        // Fills the parent window from its top-left corner.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.RGBA_8888);

        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;

        return lp;
    }

}
