/*
 * Adds and removes views directly in the window manager of a host activity, obtaining the manager
 * lazily on the first add.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

public class FloatWindowHelper
{
  private WindowManager windowManager = null;
  
  protected Activity activity = null;
  
  public FloatWindowHelper(Activity activity)
  {
    this.activity = activity;
  }
  
  protected void removeView(View view)
  {
    // Before the first addView call the manager is still null, so removal does nothing.
    if ((view == null) || (this.windowManager == null)) {
      return;
    }
    this.windowManager.removeView(view);
  }
  
  protected boolean addView(View view, WindowManager.LayoutParams params)
  {
    if ((this.activity == null) || (view == null) || (params == null)) {
      return false;
    }
    if (this.windowManager == null) {
      this.windowManager = (WindowManager)this.activity.getSystemService("window");
    }
    // A decor view without a window token is not yet attached to a window, so the view is not
    // added; a toast says the activity has not finished initializing and false is returned.
    if (this.activity.getWindow().getDecorView().getWindowToken() != null)
    {
      this.windowManager.addView(view, params);
      return true;
    }
    ToastUtil.showToast(this.activity, "由于activity初始化未完成，导致浮窗无法显示!!");
    return false;
  }
}
