/*
 * Top bar for the simple viewing mode, holding a back button followed by a danmu view that fills
 * the remaining space. setDanMuEnabled adds or tears down the DanMuView and swaps the back
 * button's image set to match. release tears the view down, and isDanMuShown reports whether the
 * view currently exists.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class SimpleModeTopBarView
  extends LinearLayout
{
  private ImageView backButton;
  private DanMuView danMuView;
  
  public SimpleModeTopBarView(Context context)
  {
    super(context);
    init(context);
  }
  
  private void init(Context context)
  {
    setBackgroundColor(2130706432);
    setOrientation(0);
    addView(createBackButton(context));
    addView(createDanMuView(context));
  }
  
  private View createBackButton(Context context)
  {
    backButton = new ImageView(context);
    // Fixed dip sizes are converted to pixels for the current screen density.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppInfoUtils.dipToPx(context, 33.8F), AppInfoUtils.dipToPx(context, 50.0F));
    lp.gravity = 16;
    backButton.setLayoutParams(lp);
    backButton.setPadding(AppInfoUtils.dipToPx(context, 12.0F), AppInfoUtils.dipToPx(context, 16.0F), AppInfoUtils.dipToPx(context, 12.0F), AppInfoUtils.dipToPx(context, 16.1F));
    backButton.setScaleType(ImageView.ScaleType.FIT_XY);
    ResourceLoader.getInstance(context).setImageStateResources(backButton, 4195213, 4195215, 4195215);
    return backButton;
  }
  
  private View createDanMuView(Context context)
  {
    danMuView = new DanMuView(context, 1);
    // Match-parent layout lets the danmu view take whatever width the back button leaves.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
    danMuView.setLayoutParams(lp);
    return danMuView;
  }
  
  private void releaseDanMu()
  {
    // Guarded so that repeated release or disable calls do nothing extra; the null field is what
    // isDanMuShown and setDanMuEnabled check.
    if (danMuView != null)
    {
      danMuView.release();
      removeView(danMuView);
      danMuView = null;
    }
  }
  
  public final void release()
  {
    releaseDanMu();
  }
  
  public final void setDanMuEnabled(boolean enabled)
  {
    if (enabled)
    {
      // Recreated only when absent, so enabling twice does not add a second danmu view; the new
      // view is appended after the back button.
      if (danMuView == null) {
        addView(createDanMuView(getContext()));
      }
      ResourceLoader.getInstance(getContext()).setImageStateResources(backButton, 4195213, 4195215, 4195215);
    }
    else
    {
      releaseDanMu();
      ResourceLoader.getInstance(getContext()).setImageStateResources(backButton, 4195222, 4195223, 4195223);
    }
  }
  
  public final boolean isBackButton(View v)
  {
    // Compares by identity, letting a shared click listener tell the back button apart from other
    // views.
    return backButton == v;
  }
  
  public final boolean isDanMuShown()
  {
    return danMuView != null;
  }
  
  public final void setBackClickListener(View.OnClickListener listener)
  {
    backButton.setOnClickListener(listener);
  }
}
