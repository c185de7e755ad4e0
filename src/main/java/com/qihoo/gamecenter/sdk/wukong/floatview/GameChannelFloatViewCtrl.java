/*
 * Shows a GameChannelVideoListView, built with the event stored by show, in a floating window
 * sized by the shared dialog layout parameters; showing, closing and dragging are inherited from
 * BaseFloatViewCtrl.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.wukong.gamechannel.GameChannelVideoListView;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;

public class GameChannelFloatViewCtrl extends BaseFloatViewCtrl {

    public GameChannelFloatViewCtrl(Activity activity, FloatListener listener) {
        super(activity, listener);
    }

    @Override
    public View createView(ViewCallback callback) {
        return new GameChannelVideoListView(activity, callback, event);
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return DrawableFactory.createDialogLayoutParams(activity);
    }
}
