/*
 * Builds a full-screen list of two tappable payment rows, each holding an icon, a label and a
 * check image on the right. Tapping a row marks its check image selected, clears the other one and
 * passes that row's code string, "zfb" or "weixin", to the listener. setCurrentPayType sets the
 * same flags from code and also assigns the two check images' backgrounds; until it is called, the
 * check images have no content. The listener must be set before any row is tapped, because onClick
 * calls it directly.
 */
package com.qihoo.gamecenter.sdk.wukong.pay;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class PayTypeChangeView extends LinearLayout
  implements View.OnClickListener
{
  private ImageView alipayCheck;
  private LinearLayout alipayRow;
  private Activity activity;
  private OnPayTypeChangeListener listener;
  private ImageView wechatCheck;
  private LinearLayout wechatRow;

  public PayTypeChangeView(Activity activity)
  {
    super(activity);
    this.activity = activity;
    setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    setOrientation(VERTICAL);
    setBackgroundColor(-855310);
    initViews();
  }

  private void initViews() {
    alipayRow = new LinearLayout(activity);
    alipayRow.setOrientation(HORIZONTAL);

    // Both rows get the same three-drawable state background, one of whose drawables repeats this
    // view's own background colour.
    ResourceLoader.getInstance(activity).setStateBackground(
      alipayRow,
      new ColorDrawable(-1),
      new ColorDrawable(-855310),
      new ColorDrawable(-1));
    alipayRow.setPadding(AppInfoUtils.dpToPx(activity, 16.0F), 0, AppInfoUtils.dpToPx(activity, 16.0F), 0);
    // A single listener serves both rows, and onClick tells them apart by reference.
    alipayRow.setOnClickListener(this);

    // Each row has a fixed height of 72 dp, and the 36 dp icon is centred vertically within it.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, AppInfoUtils.dpToPx(activity, 72.0F));
    addView(alipayRow, layoutParams);

    ImageView alipayIcon = new ImageView(activity);
    ResourceLoader.getInstance(activity).setBackgroundResource((View) alipayIcon, 4195196);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
    AppInfoUtils.dpToPx(activity, 36.0F),
    AppInfoUtils.dpToPx(activity, 36.0F));
    iconParams.gravity = Gravity.CENTER_VERTICAL;
    alipayRow.addView(alipayIcon, iconParams);

    TextView alipayText = new TextView(activity);
    alipayText.setText("支付宝支付");
    alipayText.setTextColor(-11908534);
    alipayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
    alipayText.setGravity(Gravity.LEFT);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
    textParams.gravity = Gravity.CENTER_VERTICAL;
    textParams.leftMargin = AppInfoUtils.dpToPx(activity, 8.0F);
    // With match_parent width and weight 1, the label takes whatever width is left after the icon,
    // its margin and the check image. This pushes the check image to the right end of the row.
    textParams.weight = 1.0F;
    alipayRow.addView(alipayText, textParams);

    // The check image starts empty, and setCurrentPayType assigns its background. With
    // wrap_content, the image takes its size from that background.
    alipayCheck = new ImageView(activity);
    LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(-2, -2);
    checkParams.gravity = Gravity.CENTER_VERTICAL;
    alipayRow.addView(alipayCheck, checkParams);

    // The second row repeats the first row's structure and sizes, with its own icon resource and
    // label text.
    wechatRow = new LinearLayout(activity);
    ResourceLoader.getInstance(activity).setStateBackground(wechatRow, new ColorDrawable(-1), new ColorDrawable(-855310), new ColorDrawable(-1));

    wechatRow.setOrientation(HORIZONTAL);
    wechatRow.setPadding(AppInfoUtils.dpToPx(activity, 16.0F), 0, AppInfoUtils.dpToPx(activity, 16.0F), 0);
    wechatRow.setOnClickListener(this);
    LinearLayout.LayoutParams wechatRowParams = new LinearLayout.LayoutParams(-1, AppInfoUtils.dpToPx(activity, 72.0F));
    addView(wechatRow, wechatRowParams);

    ImageView wechatIcon = new ImageView(activity);
    ResourceLoader.getInstance(activity).setBackgroundResource((View) wechatIcon, 4195195);
    LinearLayout.LayoutParams wechatIconParams = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(activity, 36.0F), AppInfoUtils.dpToPx(activity, 36.0F));
    wechatIconParams.gravity = Gravity.CENTER_VERTICAL;
    wechatRow.addView(wechatIcon, wechatIconParams);

    TextView wechatText = new TextView(activity);
    wechatText.setText("微信支付");
    wechatText.setTextColor(-11908534);
    wechatText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
    wechatText.setGravity(Gravity.LEFT);
    LinearLayout.LayoutParams wechatTextParams = new LinearLayout.LayoutParams(-1, -2);
    wechatTextParams.gravity = Gravity.CENTER_VERTICAL;
    wechatTextParams.leftMargin = AppInfoUtils.dpToPx(activity, 8.0F);
    wechatTextParams.weight = 1.0F;
    wechatRow.addView(wechatText, wechatTextParams);

    wechatCheck = new ImageView(activity);
    LinearLayout.LayoutParams wechatCheckParams = new LinearLayout.LayoutParams(-2, -2);
    wechatCheckParams.gravity = Gravity.CENTER_VERTICAL;
    wechatRow.addView(wechatCheck, wechatCheckParams);
  }

  @Override
  public void onClick(View paramView)
  {
    // A click from any view other than the two rows is ignored.
    if (paramView == alipayRow)
    {
      alipayCheck.setSelected(true);
      wechatCheck.setSelected(false);
      // Only the selected flags change here; the check images' backgrounds stay as
      // setCurrentPayType last set them.
      listener.onPayTypeSelected("zfb");

    } else if (paramView == wechatRow)
    {
      alipayCheck.setSelected(false);
      wechatCheck.setSelected(true);
      listener.onPayTypeSelected("weixin");
    }
  }

  public void setCurrentPayType(String paramString)
  {
    // Any value other than "zfb", including "weixin", takes the second branch. A null argument
    // throws a NullPointerException at equals.
    if (paramString.equals("zfb"))
    {
      alipayCheck.setSelected(true);
      wechatCheck.setSelected(false);

      // The chosen row's check image gets one resource and the other row's gets a second, so each
      // call swaps the pair as needed.
      ResourceLoader.getInstance(activity).setBackgroundResource((View) alipayCheck, 4195228);
      ResourceLoader.getInstance(activity).setBackgroundResource((View) wechatCheck, 4195229);

    } else {
      alipayCheck.setSelected(false);
      wechatCheck.setSelected(true);
      ResourceLoader.getInstance(activity).setBackgroundResource((View) wechatCheck, 4195228);
      ResourceLoader.getInstance(activity).setBackgroundResource((View) alipayCheck, 4195229);
    }
    // Requests a redraw after the backgrounds change.
    invalidate();
  }

  public void setSelectChangeListener(OnPayTypeChangeListener paramOnPayTypeChangeListener)
  {
    listener = paramOnPayTypeChangeListener;
  }

  /**
   * The callback has an empty default body, so a subclass that does not override it ignores
   * selections.
   */
  public static abstract class OnPayTypeChangeListener
  {
    public void onPayTypeSelected(String paramString)
    {
    }
  }
}
