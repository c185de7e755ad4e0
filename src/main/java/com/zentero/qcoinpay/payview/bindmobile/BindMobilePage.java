/*
 * Builds the page where the user enters a mobile number to bind, inside a BasePage with a title
 * bar and a scrollable content area. initContentView creates the scroll view and content
 * container, then hands the starting configuration to onConfigurationChanged, which maps it to
 * "IS_PORT" or "IS_LAND". updateOrientation rebuilds the form only when that value changes,
 * choosing the portrait or landscape builder. Both builders create the label, phone row, input and
 * next button once and reuse them, so typed text and the button's enabled state survive rotation.
 * The input's watcher enables the button; a click passes the trimmed number to
 * bindMobileAct.checkAccountExist.
 */
package com.zentero.qcoinpay.payview.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.FrameworkLog;
import com.zentero.framework.ui.ViewClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.DrawableFactory;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.payview.customview.PhoneNumberEdit;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

public class BindMobilePage extends BasePage {
   private static final String pageTag = "BindMobileActPage";
   private ScrollView scrollView;
   /**
    * The only child of scrollView; it is emptied and refilled with formLayout on every orientation
    * rebuild.
    */
   private RelativeLayout contentLayout;
   private RelativeLayout phoneRow;
   private TextView phoneLabel;
   private PhoneNumberEdit phoneInput;
   private TextView bindLabelView;
   private TextView nextButton;
   /**
    * Shared by both builders and holds the label, the phone row and the next button; it is created
    * by whichever builder runs first.
    */
   private RelativeLayout formLayout;
   /**
    * Supplies bindLabel for the header text and receives the next, back and exit actions from this
    * page.
    */
   private BindMobileAct bindMobileAct;

   public BindMobilePage(Activity act, BindMobileAct callback) {
      super(act);
      bindMobileAct = callback;
      initPage();
   }

   /**
    * Accepts only "IS_PORT" or "IS_LAND"; any other value is logged and changes nothing, leaving
    * the current layout in place.
    */
   private void updateOrientation(String dir) {
      if (!"IS_PORT".equals(dir) && !"IS_LAND".equals(dir)) {
         FrameworkLog.e(pageTag, "illegal param for updateViewByDirection!");
      } else if (!dir.equals(direction)) {
         direction = dir;
         // Detaching formLayout from contentLayout first is needed because the builders re-add it,
         // and Android rejects addView for a view that still has a parent.
         contentLayout.removeAllViews();
         if ("IS_PORT".equals(direction)) {
            buildPortraitLayout();
         } else {
            buildLandscapeLayout();
         }
      }
   }

   /**
    * Portrait form: no side padding on formLayout, 15dp padding inside the label, and a next
    * button fixed at 330dp wide and centred. Every view is created only if still null, so creation
    * code must be kept the same in both builders; whichever builder runs first decides how the
    * views are set up.
    */
   private void buildPortraitLayout() {
      if (formLayout == null) {
         formLayout = new RelativeLayout(activity);
         // These zero-size params exist only so getLayoutParams below returns a
         // RelativeLayout.LayoutParams that can be filled in; the real sizes are set on every
         // build.
         formLayout.setLayoutParams(new LayoutParams(0, 0));
      }
      // Detaches the label, phone row and button so they can be added again below without already
      // having a parent.
      formLayout.removeAllViews();
      formLayout.setPadding(0, 0, 0, 0);
      // This is the params object stored on the view, so margins and rules set here stay on it and
      // carry into the next build unless they are overwritten.
      LayoutParams lp = (LayoutParams) formLayout.getLayoutParams();
      lp.width = -1;
      lp.height = -1;
      // In these params -1 is MATCH_PARENT and -2 is WRAP_CONTENT for sizes, and -1 passed to
      // addRule is RelativeLayout.TRUE.
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
      contentLayout.addView(formLayout, lp);

      if (bindLabelView == null) {
         bindLabelView = new TextView(activity);
         bindLabelView.setId(ViewUtils.generateViewId());
         bindLabelView.setTextColor(0xff999999);
         bindLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         // A null or empty bindLabel falls back to the default hint string. The text is set only
         // when the view is first created, so a later change to bindLabel does not show up after
         // rotation.
         if (TextUtils.isEmpty(bindMobileAct.bindLabel)) {
            bindLabelView.setText(StringRes
                  .getString(StringKey.bind_mobile_hint1));
         } else {
            bindLabelView.setText(bindMobileAct.bindLabel);
         }
         bindLabelView.setLayoutParams(new LayoutParams(0, 0));
      }
      lp = (LayoutParams) bindLabelView.getLayoutParams();
      lp.width = -1;
      lp.height = -2;
      int topMargin = ViewUtils.dip2px(activity, 18);
      lp.topMargin = topMargin;
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
      bindLabelView.setPadding(ViewUtils.dip2px(activity, 15), 0,
            ViewUtils.dip2px(activity, 15), 0);
      formLayout.addView(bindLabelView, lp);

      if (phoneRow == null) {
         phoneRow = new RelativeLayout(activity);
         phoneRow.setId(ViewUtils.generateViewId());
         phoneRow.setBackgroundDrawable(DrawableFactory.createStrokeDrawable(0xffffffff, 0x00000000,
               0xffdddddd, 1));
         phoneRow.setLayoutParams(new LayoutParams(0, 0));
      }
      // Detaches phoneLabel and phoneInput, which are added back into this row further down.
      phoneRow.removeAllViews();
      lp = (LayoutParams) phoneRow.getLayoutParams();
      lp.width = -1;
      lp.height = ViewUtils.dip2px(activity, 51);
      // The BELOW rule depends on the id given to bindLabelView when it was created; without that
      // id the row would not be placed under the label.
      lp.addRule(RelativeLayout.BELOW, bindLabelView.getId());
      topMargin = ViewUtils.dip2px(activity, 10);
      lp.topMargin = topMargin;
      phoneRow.setPadding(ViewUtils.dip2px(activity, 15), 0,
            ViewUtils.dip2px(activity, 15), 0);
      formLayout.addView(phoneRow, lp);

      if (phoneLabel == null) {
         phoneLabel = new TextView(activity);
         phoneLabel.setId(ViewUtils.generateViewId());
         phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         phoneLabel.setText(StringRes
               .getString(StringKey.mobile_phone_number));
         phoneLabel.setTextColor(0xff000000);
         phoneLabel.setLayoutParams(new LayoutParams(0, 0));
      }
      lp = (LayoutParams) phoneLabel.getLayoutParams();
      lp.width = -2;
      lp.height = -2;
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
      lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
      phoneRow.addView(phoneLabel, lp);

      if (phoneInput == null) {
         phoneInput = new PhoneNumberEdit(activity);
         // Input is capped at 11 characters.
         phoneInput.setMaxLength(11);
         phoneInput
               .setPhoneInputWatcher(new PhoneNumberEdit.PhoneInputWatcher() {
                  @Override
                  public void onPhoneValid() {
                     nextButton.setEnabled(true);
                  }

                  @Override
                  public void onPhoneInvalid() {
                     nextButton.setEnabled(false);
                  }
               });
         phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
         phoneInput.setId(ViewUtils.generateViewId());
         phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         phoneInput.setTextColor(0xff333333);
         phoneInput.setHintTextColor(0xff999999);
         phoneInput.setHint(StringRes.getString(StringKey.enter_mobile_hint));
         phoneInput.setLayoutParams(new LayoutParams(0, 0));
      }
      lp = (LayoutParams) phoneInput.getLayoutParams();
      lp.width = -1;
      lp.height = ViewUtils.dip2px(activity, 45);
      lp.leftMargin = ViewUtils.dip2px(activity, 15);
      // With a width of -1 and RIGHT_OF the label, the input fills whatever width the label leaves
      // in the row.
      lp.addRule(RelativeLayout.RIGHT_OF, phoneLabel.getId());
      lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
      phoneRow.addView(phoneInput, lp);

      if (nextButton == null) {
         nextButton = new TextView(activity);
         nextButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
               // Sends the input text with leading and trailing whitespace removed.
               bindMobileAct.checkAccountExist(getPhoneText());
            }
         });
         nextButton.setBackgroundDrawable(DrawableFactory.createStateDrawable(0xFFFB6A00,
               0xFFCCCCCC, 0xFFE15F00, ViewUtils.dip2px(activity, 3)));
         // The button stays disabled until the watcher reports a valid number.
         nextButton.setEnabled(false);
         nextButton.setGravity(Gravity.CENTER);
         nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         nextButton.setTextColor(0xFFFFFFFF);
         nextButton.setText(StringRes.getString(StringKey.next_step));
         nextButton.setLayoutParams(new LayoutParams(0, 0));
      }
      lp = (LayoutParams) nextButton.getLayoutParams();
      // Portrait keeps the button at a fixed 330dp width centred under the row, while landscape
      // stretches it across formLayout.
      int width = ViewUtils.dip2px(activity, 330);
      int height = ViewUtils.dip2px(activity, 45);
      lp.width = width;
      lp.height = height;
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
      lp.addRule(RelativeLayout.BELOW, phoneRow.getId());
      topMargin = ViewUtils.dip2px(activity, 25);
      lp.topMargin = topMargin;
      formLayout.addView(nextButton, lp);
   }

   /**
    * Landscape form: the same views as in portrait, but formLayout has 15dp side padding, the
    * label has none, and the next button fills the full width.
    */
   private void buildLandscapeLayout() {
      if (formLayout == null) {
         formLayout = new RelativeLayout(activity);
         formLayout.setLayoutParams(new LayoutParams(0, 0));
      }
      formLayout.removeAllViews();
      int paddingHorizontal = ViewUtils.dip2px(activity, 15);
      // The side padding moves onto formLayout here; in portrait it sits on the label instead.
      formLayout.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
      LayoutParams lp = (LayoutParams) formLayout.getLayoutParams();
      lp.width = -1;
      lp.height = -1;
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
      contentLayout.addView(formLayout, lp);

      if (bindLabelView == null) {
         bindLabelView = new TextView(activity);
         bindLabelView.setId(ViewUtils.generateViewId());
         bindLabelView.setTextColor(0xff999999);
         bindLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         if (TextUtils.isEmpty(bindMobileAct.bindLabel)) {
            bindLabelView.setText(StringRes
                  .getString(StringKey.bind_mobile_hint1));
         } else {
            bindLabelView.setText(bindMobileAct.bindLabel);
         }
         bindLabelView.setLayoutParams(new LayoutParams(0, 0));
      }
      // The padding is reset to zero because the portrait builder may already have given this same
      // label 15dp side padding.
      bindLabelView.setPadding(0, 0, 0, 0);
      lp = (LayoutParams) bindLabelView.getLayoutParams();
      lp.width = -1;
      lp.height = -2;
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
      int topMargin = ViewUtils.dip2px(activity, 18);
      lp.topMargin = topMargin;
      formLayout.addView(bindLabelView, lp);

      if (phoneRow == null) {
         phoneRow = new RelativeLayout(activity);
         phoneRow.setId(ViewUtils.generateViewId());
         phoneRow.setBackgroundDrawable(DrawableFactory.createStrokeDrawable(0xffffffff, 0x00000000,
               0xffdddddd, 1));
         phoneRow.setLayoutParams(new LayoutParams(0, 0));
      }
      phoneRow.removeAllViews();
      lp = (LayoutParams) phoneRow.getLayoutParams();
      lp.width = -1;
      lp.height = ViewUtils.dip2px(activity, 51);
      lp.addRule(RelativeLayout.BELOW, bindLabelView.getId());
      topMargin = ViewUtils.dip2px(activity, 10);
      lp.topMargin = topMargin;
      phoneRow.setPadding(ViewUtils.dip2px(activity, 15), 0,
            ViewUtils.dip2px(activity, 15), 0);
      formLayout.addView(phoneRow, lp);

      if (phoneLabel == null) {
         phoneLabel = new TextView(activity);
         phoneLabel.setId(ViewUtils.generateViewId());
         phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         phoneLabel.setText(StringRes
               .getString(StringKey.mobile_phone_number));
         phoneLabel.setTextColor(0xff000000);
         phoneLabel.setLayoutParams(new LayoutParams(0, 0));
      }
      lp = (LayoutParams) phoneLabel.getLayoutParams();
      lp.width = -2;
      lp.height = -2;
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
      lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
      phoneRow.addView(phoneLabel, lp);

      if (phoneInput == null) {
         phoneInput = new PhoneNumberEdit(activity);
         phoneInput.setMaxLength(11);
         phoneInput
               .setPhoneInputWatcher(new PhoneNumberEdit.PhoneInputWatcher() {
                  @Override
                  public void onPhoneValid() {
                     nextButton.setEnabled(true);
                  }

                  @Override
                  public void onPhoneInvalid() {
                     nextButton.setEnabled(false);
                  }
               });
         phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
         phoneInput.setId(ViewUtils.generateViewId());
         phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         phoneInput.setTextColor(0xff333333);
         phoneInput.setHintTextColor(0xff999999);
         phoneInput.setHint(StringRes.getString(StringKey.enter_mobile_hint));
         phoneInput.setLayoutParams(new LayoutParams(0, 0));
      }
      lp = (LayoutParams) phoneInput.getLayoutParams();
      lp.width = -1;
      lp.height = ViewUtils.dip2px(activity, 45);
      lp.leftMargin = ViewUtils.dip2px(activity, 15);
      lp.addRule(RelativeLayout.RIGHT_OF, phoneLabel.getId());
      lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
      phoneRow.addView(phoneInput, lp);

      if (nextButton == null) {
         nextButton = new TextView(activity);
         nextButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
               bindMobileAct.checkAccountExist(getPhoneText());
            }
         });
         nextButton.setBackgroundDrawable(DrawableFactory.createStateDrawable(0xFFFB6A00,
               0xFFCCCCCC, 0xFFE15F00, ViewUtils.dip2px(activity, 3)));
         nextButton.setEnabled(false);
         nextButton.setGravity(Gravity.CENTER);
         nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         nextButton.setTextColor(0xFFFFFFFF);
         nextButton.setText(StringRes.getString(StringKey.next_step));
         nextButton.setLayoutParams(new LayoutParams(0, 0));
      }
      lp = (LayoutParams) nextButton.getLayoutParams();
      int height = ViewUtils.dip2px(activity, 45);
      // Full width here, against 330dp in portrait; the CENTER_HORIZONTAL rule a portrait build
      // may have left on these params has no visible effect at this width.
      lp.width = -1;
      lp.height = height;
      lp.addRule(RelativeLayout.BELOW, phoneRow.getId());
      topMargin = ViewUtils.dip2px(activity, 25);
      lp.topMargin = topMargin;
      formLayout.addView(nextButton, lp);
   }

   /**
    * Only the ends are trimmed, so spaces inside the text are kept.
    */
   private String getPhoneText() {
      return phoneInput.getText().toString().trim();
   }

   @Override
   protected TitleBar createTitleBar() {
      // The back action hides the soft keyboard before calling goBack, so the keyboard does not
      // stay open after leaving the page.
      FrameworkLog.d(pageTag, "enter initTileBar.");
      TitleBar titleBar = new TitleBar(activity, null);
      titleBar.setTitle(StringRes.getString(StringKey.bind_mobile));
      titleBar.setId(ViewUtils.generateViewId());
      titleBar.setBackListener(new ViewClickListener() {
         @Override
         public void onViewClick(View v) {
            ViewUtils.hideSoftInput(activity);
            bindMobileAct.goBack();
         }
      });
      return titleBar;
   }

   @Override
   public void onConfigurationChanged(Configuration config) {
      // Any orientation that is neither portrait nor landscape, such as undefined, is treated as
      // portrait.
      if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
         updateOrientation("IS_PORT");
      } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
         updateOrientation("IS_LAND");
      } else {
         updateOrientation("IS_PORT");
      }
   }

   @Override
   public void initContentView(RelativeLayout layout, Configuration config) {
      // This must run before any orientation update, because updateOrientation writes into
      // contentLayout.
      scrollView = new ScrollView(activity);
      layout.addView(scrollView, new LayoutParams(-1, -1));
      contentLayout = new RelativeLayout(activity);
      scrollView.addView(contentLayout,
            new ViewGroup.LayoutParams(-1, -1));
      // This call builds the first layout for the starting orientation.
      onConfigurationChanged(config);
   }

   @Override
   protected void onBackPressed() {
      // The hardware back key calls handleExit, while the title-bar back arrow calls goBack.
      bindMobileAct.handleExit();
   }
}
