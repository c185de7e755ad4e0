/*
 * A title bar built as a RelativeLayout, with a back button pinned left, a centered title and a
 * menu button pinned right, all created once in initViews. Callers show or hide the buttons and
 * attach click listeners. When one listener serves both buttons, isBackButton and isMenuButton
 * tell which one fired.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class TitleView extends RelativeLayout {
    private ImageView backButton;
    private TextView titleText;
    private ImageView menuButton;

    public TitleView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        ResourceLoader.getInstance(context).setBackgroundResource(this, 12583820);
        {
            // 40 dp wide and full height. Padding of 10 left and 21 right leaves about 9 dp for
            // the FIT_XY image, and 11.5 top and bottom leave 17 dp in a 40 dp tall bar.
            backButton = new ImageView(context);
            LayoutParams layoutParams = new LayoutParams(AppInfoUtils.dpToPx(context, 40.0F),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            backButton.setLayoutParams(layoutParams);
            backButton.setPadding(AppInfoUtils.dpToPx(context, 10.0F), AppInfoUtils.dpToPx(context, 11.5f),
                    AppInfoUtils.dpToPx(context, 21.0F), AppInfoUtils.dpToPx(context, 11.5f));
            backButton.setScaleType(ImageView.ScaleType.FIT_XY);
            // Three resource ids go to setImageStateResources, the last two identical.
            ResourceLoader.getInstance(context).setImageStateResources(backButton,
                    4195216, 4195217, 4195217);
            addView(backButton);
        }
        {
            titleText = new TextView(context);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centered on the whole bar, independent of the button widths.
            layoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            titleText.setLayoutParams(layoutParams);
            titleText.setIncludeFontPadding(false);
            titleText.setPadding(0, 0, 0, 0);
            titleText.setTextColor(0xff333333);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 16.0F));
            addView(titleText);
        }
        {
            menuButton = new ImageView(context);
            LayoutParams layoutParams = new LayoutParams(AppInfoUtils.dpToPx(context, 40.0F),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            menuButton.setLayoutParams(layoutParams);
            // Padding of 16 left and 15 right leaves about 9 dp of image width, matching the back
            // button.
            menuButton.setPadding(AppInfoUtils.dpToPx(context, 16.0F), AppInfoUtils.dpToPx(context, 11.5f),
                    AppInfoUtils.dpToPx(context, 15.0F), AppInfoUtils.dpToPx(context, 11.5f));
            menuButton.setScaleType(ImageView.ScaleType.FIT_XY);
            ResourceLoader.getInstance(context).setImageStateResources(menuButton,
                    4195220, 4195221, 4195221);
            addView(menuButton);
        }
    }

    public final void setMenuVisible(boolean flag) {
        menuButton.setVisibility(flag ? VISIBLE : GONE);
    }

    /**
     * Compares identity, so only this exact backButton instance matches.
     */
    public final boolean isBackButton(View v) {
        return (v == backButton);
    }

    public final void setBackVisible(boolean flag) {
        backButton.setVisibility(flag ? VISIBLE : GONE);
    }

    public final boolean isMenuButton(View v) {
        return (v == menuButton);
    }

    public final void setBackClickListener(OnClickListener l) {
        backButton.setOnClickListener(l);
    }

    public final void setMenuClickListener(OnClickListener l) {
        menuButton.setOnClickListener(l);
    }

    /**
     * A null or empty text becomes "", which clears the title.
     */
    public final void setTitleText(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        titleText.setText(text);
    }
}
