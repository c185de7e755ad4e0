/*
 * Shows float views for one Activity, creating at most one controller per FloatShowType on first
 * request and reusing it afterwards. Every controller receives the same listener, which calls
 * straight back into showFloat, so a view can ask to switch to another float type. release closes
 * and drops all four controllers, after which the next showFloat builds fresh ones.
 */
package com.qihoo.gamecenter.sdk.wukong;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.ViewEvent;
import com.qihoo.gamecenter.sdk.wukong.floatview.DefaultModeFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.floatview.GameChannelFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.floatview.HomeFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.floatview.UserProfileFloatViewCtrl;

public class WukongFloatManager {

    /**
     * Implemented here by the listener field, which always returns true because showFloat does.
     */
    public interface FloatListener
    {
        /**
         * 浮标视图变换的请求
         * @param fstype 浮标房型
         * @param view 房型依附的view
         * @return 是否继续完成对应的视图
         */
        public boolean onShowRequest(FloatShowType fstype, ViewEvent view);
    }

    /** 浮标类型 */
    public static enum FloatShowType
    {
        /** 主页面*/
        Float_Show_Home,
        /** 游戏直播间 */
        Float_Show_GameChannel,
        /** 个人用户页*/
        Float_Show_UserProfile,

        Float_Show_GameVideo
    }

    private Activity activity = null;
    private HomeFloatViewCtrl homeFloatView;
    private GameChannelFloatViewCtrl gameChannelFloatView;
    private UserProfileFloatViewCtrl userProfileFloatView;
    private DefaultModeFloatViewCtrl gameVideoFloatView;

    public WukongFloatManager(Activity activity){
        this.activity = activity;
    }

    /**
     * Nulling each field after close lets a later showFloat recreate the controller instead of
     * reusing a closed one.
     */
    public void release(){
        if (homeFloatView!=null){
            homeFloatView.close();
            homeFloatView=null;
        }
        if (gameChannelFloatView!=null){
            gameChannelFloatView.close();
            gameChannelFloatView=null;
        }
        if(userProfileFloatView!=null){
            userProfileFloatView.close();
            userProfileFloatView=null;
        }
        if (gameVideoFloatView!=null){
            gameVideoFloatView.close();
            gameVideoFloatView=null;
        }
    }

    /**
     * Initialized before the constructor body runs, so it is already non-null when any controller
     * is created and handed this reference.
     */
    FloatListener listener = new FloatListener() {
        @Override
        public boolean onShowRequest(FloatShowType type, ViewEvent view) {
            return showFloat(type, view);
        }
    };

    /**
     * view is passed unchanged to the controller's show and may be null, as
     * WukongSdk.showHomeFloat passes it. The result is always true; a null fstype matches no
     * branch and shows nothing.
     */
    public boolean showFloat(final FloatShowType fstype, ViewEvent view)
    {
        if (fstype == FloatShowType.Float_Show_Home) {
            if (null == homeFloatView) {
                homeFloatView = new HomeFloatViewCtrl(activity,listener);
            }
            homeFloatView.show(view);
        } else if (fstype == FloatShowType.Float_Show_GameChannel) {
            if (null == gameChannelFloatView) {
                gameChannelFloatView = new GameChannelFloatViewCtrl(activity,listener);
            }
            gameChannelFloatView.show(view);
        } else if (fstype == FloatShowType.Float_Show_UserProfile) {
            if (null == userProfileFloatView) {
                userProfileFloatView = new UserProfileFloatViewCtrl(activity,listener);
            }
            userProfileFloatView.show(view);
        }
        else if (fstype == FloatShowType.Float_Show_GameVideo) {
            if (null == gameVideoFloatView) {
                gameVideoFloatView = new DefaultModeFloatViewCtrl(activity,listener);
            }
            gameVideoFloatView.show(view);
        }

        return true;
    }

}
