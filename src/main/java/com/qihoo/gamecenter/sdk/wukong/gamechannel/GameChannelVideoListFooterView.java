/*
 * Footer view with no behavior of its own; it hands context, width and height straight to
 * ListLoadingFooterView.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.view.ListLoadingFooterView;

public class GameChannelVideoListFooterView extends ListLoadingFooterView {

    public GameChannelVideoListFooterView(Context context, int width, int height) {
        super(context, width, height);
    }
}
