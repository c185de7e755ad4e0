/*
 * Builds a selectable payment amount card: a rounded, bordered box that holds three stacked,
 * centred text lines, plus an optional small label pinned to the card's top-right corner. The
 * constructor first builds a colour list and a background drawable that both switch on the
 * selected state, and only then calls initViews, which hands those objects to the child views.
 * Selection is stored on the inner container rather than on the card itself. A click selects the
 * card, and setSelected copies the state to the container and the text lines, then notifies the
 * listener.
 */
package com.qihoo.gamecenter.sdk.wukong.pay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class PayAmountCardView
  extends RelativeLayout
{
  private TextView amountText;
  private TextView flagText;
  private Context context;
  private GradientDrawable normalBackground;
  private LinearLayout container;
  private TextView virtualCoinText;
  private TextView peachText;
  private OnSelectChangedListener listener;
  private ColorStateList textColors;
  private StateListDrawable stateBackground;
  private GradientDrawable selectedBackground;

  public PayAmountCardView(Context context) {
    super(context);
    this.context = context;

    // State sets are checked in order, and the empty set matches any state, so the selected entry
    // must come first or it would never be used.
    int[][] colors = {
      new int[]{android.R.attr.state_selected},
      new int[0]
    };

    // The first colour pairs with the selected state and the second is the default. The borders
    // below reuse the same two values, so the text colour and the border colour change together.
    int[] textColorValues = {-678365,-6579301};

    textColors = new ColorStateList(colors, textColorValues);
    selectedBackground = new GradientDrawable();
    selectedBackground.setCornerRadius(dpToPx(6.0F));
    selectedBackground.setStroke(dpToPx(1.0F), -678365);
    selectedBackground.setColor(-1);

    normalBackground = new GradientDrawable();
    normalBackground.setCornerRadius(dpToPx(6.0F));
    normalBackground.setStroke(dpToPx(1.0F), -6579301);
    normalBackground.setColor(-1);

    stateBackground = new StateListDrawable();
    stateBackground.addState(new int[]{android.R.attr.state_selected}, this.selectedBackground);
    // As with the colour list, the catch-all empty state is added last so that the selected
    // drawable can win.
    stateBackground.addState(new int[0], this.normalBackground);

    initViews();
  }

  /**
   * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating. At
   * density 1.5, 7 dp gives 10.5 + 0.5 = 11 px; at density 2, 6 dp gives 12 px.
   */
  private int dpToPx(float num) {
    float density = context.getResources().getDisplayMetrics().density;
    int scaledValue = (int)(density * num + 0.5F);
    return scaledValue;
  }

  private RelativeLayout.LayoutParams createLayoutParams(int width, int height) {
    return new RelativeLayout.LayoutParams(width, height);
  }

  private void initViews() {
    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(0, dpToPx(7.0F), 0, dpToPx(7.0F));
    // The container carries the state-driven background, which is why selection is tracked on the
    // container rather than on the card.
    container.setBackgroundDrawable(stateBackground);

    RelativeLayout.LayoutParams containerParams = createLayoutParams(-1, -2);
    containerParams.leftMargin = dpToPx(4.0F);
    containerParams.rightMargin = dpToPx(7.0F);
    // The top and right margins leave room at the container's corner, where the flag label,
    // aligned to the card's top-right, overlaps it.
    containerParams.topMargin = dpToPx(10.0F);
    addView(container, containerParams);

    virtualCoinText = new TextView(context);
    virtualCoinText.setGravity(Gravity.CENTER);
    virtualCoinText.setTextColor(this.textColors);
    virtualCoinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
    // One params object is shared by all three text lines, so changing it later changes all of
    // them.
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
    textParams.gravity = Gravity.CENTER_HORIZONTAL;
    container.addView(virtualCoinText, textParams);

    peachText = new TextView(context);
    peachText.setGravity(Gravity.CENTER);
    peachText.setTextColor(this.textColors);
    peachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
    container.addView(peachText, textParams);

    amountText = new TextView(context);
    amountText.setGravity(Gravity.CENTER);
    amountText.setTextColor(this.textColors);
    amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
    container.addView(amountText, textParams);

    flagText = new TextView(context);
    flagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
    flagText.setVisibility(GONE);
    flagText.setTextColor(-1);
    flagText.setPadding(dpToPx(2.0F), 0, dpToPx(2.0F), 0);
    ResourceLoader.getInstance(context).setBackgroundResource(flagText, 12583833);
    RelativeLayout.LayoutParams flagParams = createLayoutParams(-2, -2);
    // 11 is RelativeLayout.ALIGN_PARENT_RIGHT. With no vertical rule, the label also sits at the
    // top.
    flagParams.addRule(11);
    addView(flagText, flagParams);

    OnClickListener onClick = new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Clicks only ever select. Because setSelected ignores an unchanged value, clicking a card
        // that is already selected does nothing, and deselecting has to be done from code.
        setSelected(true);
      }
    };
    setOnClickListener(onClick);
  }

  @Override
  public boolean isSelected()
  {
    // Reads the container's state because setSelected never updates the card's own flag.
    return container.isSelected();
  }

  public void setAmount(String amount)
  {
    amountText.setText(amount);
  }

  public void setFlag(String flag) {
    // Null or empty text leaves the label's text and visibility as they were; nothing here hides
    // the label again.
    if (!TextUtils.isEmpty(flag)) {
      flagText.setText(flag);
      flagText.setVisibility(VISIBLE);
    }
  }

  public void setOnSelectChangedListener(OnSelectChangedListener listener) {
    this.listener = listener;
  }

  public void setPeach(String peach)
  {
    peachText.setText(peach);
  }

  @Override
  public void setSelected(boolean selected)
  {
    // The listener fires only on a real change, so repeated calls with the same value are silent.
    boolean oldSelected = container.isSelected();
    if (oldSelected != selected) {
      container.setSelected(selected);
      virtualCoinText.setSelected(selected);
      amountText.setSelected(selected);
      peachText.setSelected(selected);
      if (this.listener != null)
        this.listener.onSelectChanged(this, selected);
    }
  }

  public void setVirtualCoin(String virtualcoin)
  {
    virtualCoinText.setText(virtualcoin);
  }

  public abstract interface OnSelectChangedListener
  {
    public abstract void onSelectChanged(PayAmountCardView paramPayAmountCardView, boolean paramBoolean);
  }
}
