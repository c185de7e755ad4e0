/*
 * Builds a horizontal row with a fixed product caption followed by a single-line product text, on
 * a cached background drawable. createView must run before setProductInfo, since it creates
 * productText. Each call to createView builds new views and replaces the earlier references.
 */
package com.zentero.qcoinpay.payview.paymethod;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.json.models.PayOrder;
import com.zentero.qcoinpay.resource.ImageCache;

public class ProductInfoView {
   private LinearLayout rootLayout;
   private LinearLayout infoLayout;
   private Activity activity;
   private TextView productText;

   public ProductInfoView(Activity ac) {
      activity = ac;
   }

   public LinearLayout createView() {
      rootLayout = new LinearLayout(activity);
      ImageCache imageCache = ImageCache.getInstance(activity);
      rootLayout.setBackgroundDrawable(imageCache.getDrawable(1073741827));

      infoLayout = new LinearLayout(activity);
      TextView productTitleText = new TextView(activity);
      productTitleText.setTextSize(16);
      productTitleText.setText(StringRes.getString(StringKey.tip_product));
      productTitleText.setTextColor(0xff888888);

      productText = new TextView(activity);
      productText.setTextSize(16);
      productText.setTextColor(0xff333333);
      productText.setSingleLine();

      infoLayout.addView(productTitleText);
      infoLayout.addView(productText);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.gravity = Gravity.CENTER_VERTICAL;
      // The pair is vertically centred within the row.
      rootLayout.addView(infoLayout, lp);

      return rootLayout;
   }

   public void setProductInfo(PayOrder order) {
      // Shows the order's i field in the single-line text view.
      productText.setText(order.i);
   }
}
