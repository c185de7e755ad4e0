/*
 * Builds a confirmation dialog: a full-size frame holding a centered card, 277dp wide, that stacks
 * a title, a horizontal rule and a row with a confirm button, a vertical line and a cancel button.
 * The constructor builds every view, so setContent, setListener and hide can be called at any time
 * after it. setContent fills in the texts and, when no cancel text is given, hides the cancel
 * button together with the vertical line so confirm fills the row. Both buttons share one click
 * handler that tells them apart by identity and forwards the tap to the registered listener, if
 * there is one.
 */
package com.qihoo.gamecenter.sdk.wukong.dialogview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;

public class ConfirmDialogView extends FrameLayout {
    private TextView titleView;
    private CustButton confirmButton;
    /**
     * The vertical line between the two buttons, and the only divider that setContent shows or
     * hides; the horizontal rule under the title is a separate local view.
     */
    private View divider;
    private CustButton cancelButton;

    /**
     * Receives the taps routed by clickListener: one call per tap on confirm or cancel.
     */
    public interface ConfirmDialogViewListener {
    	void onConfirm();
    	void onCancel();
    }
    
    private ConfirmDialogViewListener listener;

    public ConfirmDialogView(Context context) {
        super(context);
        buildLayout(context);
    }
    
    private void buildLayout(Context context){
    	LinearLayout dialogLayout = new LinearLayout(context);
    	// Fixed 277dp width and a height that follows the content; Gravity.CENTER keeps the card
    	// centered in whatever size this frame is given.
    	LayoutParams params = new LayoutParams(AppInfoUtils.dp(context,277),LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		dialogLayout.setLayoutParams(params);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		ResourceLoader.getInstance(context).setBackgroundResource(dialogLayout, 12583765);
    	this.addView(dialogLayout);
    	
    	dialogLayout.addView(buildTitle(context));
    	
    	// This local shadows the divider field, so the horizontal rule is never stored and stays
    	// visible whatever setContent does.
    	View divider = new View(context);
    	divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
    	divider.setBackgroundColor(0xffe5e5e5);
    	dialogLayout.addView(divider);
    	
    	dialogLayout.addView(buildButtons(context));
    	
    	//拦截点击事件
    	setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			
    		};
    	});
    }
    
    /**
     * Creates the title view, stores it in titleView so setContent can reach it, and returns it
     * for buildLayout to add under the card's top edge.
     */
    private View buildTitle(Context context){
    	titleView = new TextView(context);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = AppInfoUtils.dp(context,16);
        params.topMargin = AppInfoUtils.dp(context,21);
        params.bottomMargin = AppInfoUtils.dp(context,18);
        titleView.setLayoutParams(params);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.sp(context,16));
        titleView.setTextColor(0xff4a4a4a);
        titleView.setIncludeFontPadding(false);
        titleView.setPadding(0, 0, 0, 0);
        return titleView;
    }
    
    private View buildButtons(Context context){
    	LinearLayout buttons = new LinearLayout(context);
    	buttons.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	buttons.setOrientation(LinearLayout.HORIZONTAL);
    	
    	confirmButton = new CustButton(context);
    	// Both buttons use MATCH_PARENT with weight 1, so they split the row between them; when
    	// cancelButton is GONE, confirm takes the whole width.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppInfoUtils.dp(context,42));
        params.weight = 1;
    	confirmButton.setLayoutParams(params);
    	confirmButton.setIncludeFontPadding(false);
    	confirmButton.setPadding(0, 0, 0, 0);
    	confirmButton.setGravity(Gravity.CENTER);
    	confirmButton.setTextColor(0xff333333);
    	confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.sp(context,14));
    	// The confirm and cancel backgrounds use the same three colors and differ only in their
    	// last four arguments.
    	Drawable dailog_btn_confirm_bg = DrawableFactory.createStateDrawable(context, 
    			0xfff7f7f7, 0xffc4c4c4, 0xffc4c4c4, 0, 0, 0, AppInfoUtils.dp(context,3));
    	confirmButton.setBackgroundDrawable(dailog_btn_confirm_bg);
    	buttons.addView(confirmButton);
    	
    	divider = new View(context);
    	LinearLayout.LayoutParams paramsDiv = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(paramsDiv);
        divider.setBackgroundColor(0xffe0e0e0);
        buttons.addView(divider);
        
        cancelButton = new CustButton(context);
        LinearLayout.LayoutParams paramcancel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppInfoUtils.dp(context,42));
        paramcancel.weight = 1;
        cancelButton.setLayoutParams(paramcancel);
        cancelButton.setIncludeFontPadding(false);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(0xff333333);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.sp(context,14));
        Drawable dailog_btn_cancel_bg = DrawableFactory.createStateDrawable(context, 
    			0xfff7f7f7, 0xffc4c4c4, 0xffc4c4c4, 0, 0, AppInfoUtils.dp(context,2), 0);
        cancelButton.setBackgroundDrawable(dailog_btn_cancel_bg);
        buttons.addView(cancelButton);
        
        confirmButton.applyStyle();
    	confirmButton.applyTouchEffect();
    	// Both buttons get the same handler, which compares the clicked view with the two fields.
    	confirmButton.setOnClickListener(clickListener);
    	
    	cancelButton.applyStyle();
    	cancelButton.applyTouchEffect();
    	cancelButton.setOnClickListener(clickListener);
        
    	return buttons;
    }

    /**
     * As a field initializer this is already set when the constructor calls buildLayout, so
     * buildButtons never attaches null.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // If no listener has been set, taps on either button are ignored.
            if (confirmButton == v) {
                if (null != listener) {
                    listener.onConfirm();
                }
            } else if (cancelButton == v) {
                if (null != listener) {
                    listener.onCancel();
                }
            }
        }
    };

    /**
     * Only hides the dialog; nothing here shows it again, so callers restore it with
     * setVisibility(VISIBLE).
     */
    public final void hide() {
        setVisibility(GONE);
    }

    /**
     * Example: setContent("Quit?", "OK", "") shows a single OK button across the row, and null
     * gives the same result because TextUtils.isEmpty treats null and "" alike. Non-empty cancel
     * text shows both the line and the cancel button again, so one instance can switch between the
     * two layouts.
     */
    public final void setContent(String title, String confirmText, String cancelText) {
        titleView.setText(title);
        confirmButton.setText(confirmText);
        if (TextUtils.isEmpty(cancelText)) {
            divider.setVisibility(GONE);
            cancelButton.setVisibility(GONE);
        } else {
            divider.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
            cancelButton.setText(cancelText);
        }
    }

    /**
     * Replaces any earlier listener; passing null silences both buttons.
     */
    public final void setListener(ConfirmDialogViewListener listener) {
        this.listener = listener;
    }
}
