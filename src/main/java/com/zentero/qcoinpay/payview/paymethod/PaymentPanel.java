/*
 * Holds a root RelativeLayout that showPayMethod rebuilds for the chosen payment method, plus a
 * small version label in the bottom-right corner. For "MOBILE_QCOIN" it passes the stored order to
 * a PaymentSelector, picks a selector mode from the order's fields and wraps the selector's view
 * in a scroll view. setMobileOrder must be called before that method is shown, because the mode
 * checks read the order's fields. After every rebuild and every configuration change the version
 * label is placed again.
 */
package com.zentero.qcoinpay.payview.paymethod;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zentero.qcoinpay.callback.PayCallback;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.json.models.PayOrder;
import com.zentero.qcoinpay.json.models.PayParams;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.VersionInfo;
import com.zentero.qcoinpay.utils.ViewUtils;

public class PaymentPanel {
   private Activity activity;
   private CustomScrollView scrollView;

   private RelativeLayout rootLayout;
   private PayCallback payCallback;
   /**
    * Created once in init and kept across rebuilds; each rebuild calls createView on it again.
    */
   public PaymentSelector paymentSelector;
   public String paymentType;
   private PayOrder mobileOrder;
   private LayoutParams versionParams;
   private TextView versionText;

   public PaymentPanel(final Activity activity, PayParams params,
         PayCallback callback) {
      this.activity = activity;
      this.payCallback = callback;
      init();
   }

   public void init() {
      this.rootLayout = new RelativeLayout(activity);
      this.paymentSelector = new PaymentSelector(activity, payCallback);
   }

   /**
    * The label is created only once. If it already exists, it is removed and added back with new
    * params, so rules and margins do not pile up across calls. The right margin is 25dp in
    * landscape and 15dp otherwise.
    */
   private void placeVersionText(Configuration config) {
      if (versionText == null) {
         versionText = new TextView(activity);
         versionText.setId(ViewUtils.generateViewId());
         versionText.setSingleLine();
         versionText.setTextColor(0xff333333);
         versionText.setTextSize(10);
         versionText.setText(StringRes.getString(StringKey.version_start) + VersionInfo.VERSION_NAME);
      } else {
         rootLayout.removeView(versionText);
      }

      int defaultMargin = ViewUtils.dip2px(activity, 15);
      int margin = defaultMargin;
      if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
         margin = ViewUtils.dip2px(activity, 25);
      }

      versionParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      versionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
      versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
      versionParams.rightMargin = margin;
      rootLayout.addView(versionText, versionParams);
   }

   public void onConfigChanged(Configuration config) {
      placeVersionText(config);
   }

   public void setMobileOrder(PayOrder mobileOrder) {
      this.mobileOrder = mobileOrder;
   }

   public void showPayMethod(String payMethod) {
      // Asking for the method already shown rebuilds nothing.
      if (paymentType != null && paymentType.equals(payMethod)) {
         return;
      }
      paymentType = payMethod;

      rootLayout.removeAllViews();
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

      if (paymentType.equals("MOBILE_QCOIN")) {
         paymentSelector.setOrder(mobileOrder);

         // choose the selector mode from the balance and the order flags
         if (isAmountZero()) {
            // Mode order: m equal to zero gives 4. Otherwise, when neither n nor o is "Y", t equal
            // to "2" gives 3 and anything else gives 2. Otherwise, when j is not greater than m, o
            // equal to "Y" gives 1 and anything else gives 0; all remaining cases give 4. Example:
            // m "10", j "5", n "N", o "Y" gives 1.
            paymentSelector.setMode(4);
         } else if (isStandardPay()) {
            if ("2".equals(mobileOrder.t)) {
               paymentSelector.setMode(3);
            } else {
               paymentSelector.setMode(2);
            }
         } else if (isBalanceInsufficient()) {
            if (isFlagOEnabled()) {
               paymentSelector.setMode(1);
            } else {
               paymentSelector.setMode(0);
            }
         } else {
            paymentSelector.setMode(4);
         }

         scrollView = new CustomScrollView(activity);
         scrollView.addView(paymentSelector.createView(), new ViewGroup.LayoutParams(
               LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
         rootLayout.addView(scrollView, lp);

         // The selector receives the scroll view that now holds its view.
         paymentSelector.setScrollView(scrollView);
      }

      // removeAllViews above also removed the version label, so it has to be placed again.
      placeVersionText(ViewUtils.getConfiguration(activity));
   }

   public RelativeLayout getRootLayout() {
      return rootLayout;
   }

   public boolean isBalanceInsufficient() {
      // Returns true when j is less than or equal to m. Both strings go through Float.parseFloat,
      // which throws NumberFormatException on text that is not a number.
      return Float.parseFloat(mobileOrder.j) > Float
            .parseFloat(mobileOrder.m) ? false : true;
   }

   public boolean isAmountZero() {
      return Float.parseFloat(mobileOrder.m) == 0;
   }

   public boolean isStandardPay() {
      return !"Y".equals(mobileOrder.n) && !"Y".equals(mobileOrder.o);
   }

   public boolean isFlagNEnabled() {
      return "Y".equals(mobileOrder.n);
   }

   public boolean isFlagOEnabled() {
      return "Y".equals(mobileOrder.o);
   }
}
