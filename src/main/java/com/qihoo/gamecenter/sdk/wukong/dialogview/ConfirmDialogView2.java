/*
 * Builds a lighter confirmation dialog: a centered card, 276dp wide, with a title and, below it, a
 * right-aligned row of two plain text actions colored through a color state list. setContent sets
 * the texts and hides the cancel action when its text is empty. Taps on either action go through
 * one shared handler to the registered ConfirmDialogView2Listener. Unlike the button version, it
 * has no dividers and no hide method.
 */
package com.qihoo.gamecenter.sdk.wukong.dialogview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;

public class ConfirmDialogView2 extends FrameLayout {
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;

    public interface ConfirmDialogView2Listener {
    	public void onConfirm();
    	public void onCancel();
    }
    

    private ConfirmDialogView2Listener listener;

    public ConfirmDialogView2(Context context) {
        super(context);
        buildLayout(context);
    }
    
    private void buildLayout(Context context){
    	LinearLayout dialogLayout = new LinearLayout(context);
    	LayoutParams params = new LayoutParams(AppInfoUtils.dp(context,276),LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		dialogLayout.setLayoutParams(params);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		ResourceLoader.getInstance(context).setBackgroundResource(dialogLayout, 12583765);
    	this.addView(dialogLayout);
    	dialogLayout.addView(buildTitle(context));
    	dialogLayout.addView(buildButtons(context));
    	// The empty handler makes the full-size frame clickable, so taps outside the card are
    	// consumed here and don't reach the views underneath.
    	setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			
    		};
    	});
    }
    
    /**
     * Stores the title in titleView for setContent; the 16dp right margin keeps a long title away
     * from the card's right edge.
     */
    private View buildTitle(Context context){
    	titleView = new TextView(context);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = AppInfoUtils.dp(context,18);
        params.rightMargin = AppInfoUtils.dp(context,16);
        params.topMargin = AppInfoUtils.dp(context,16);
        titleView.setLayoutParams(params);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.sp(context,16));
        titleView.setTextColor(0xff4a4a4a);
        titleView.setIncludeFontPadding(false);
        titleView.setPadding(0, 0, 0, 0);
        return titleView;
    }
    
    private View buildButtons(Context context){
    	LinearLayout buttons = new LinearLayout(context);
    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// The row is only as wide as its two actions, so RIGHT gravity inside the vertical card
    	// pushes it to the right edge, 18dp in.
    	params2.gravity = Gravity.RIGHT;
    	params2.topMargin = AppInfoUtils.dp(context,24);
    	params2.rightMargin = AppInfoUtils.dp(context,18);
    	params2.bottomMargin = AppInfoUtils.dp(context,16);
    	buttons.setLayoutParams(params2);
    	
    	confirmView = new TextView(context);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	confirmView.setLayoutParams(params);
    	confirmView.setIncludeFontPadding(false);
    	confirmView.setPadding(0, 0, 0, 0);
    	// The same three-color list goes to both actions, so they look alike and differ only in
    	// their text.
    	confirmView.setTextColor(DrawableFactory.createColorStateList(context,  
        		0xffe73031,
        		0xffb70001,
        		0xffb70001));
    	confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.sp(context,14));
    	buttons.addView(confirmView);
       
        cancelView = new TextView(context);
        LinearLayout.LayoutParams paramcancel = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 20dp gap belongs to the cancel side; when cancelView is GONE its margin no longer
        // counts, and confirm sits alone against the right margin.
        paramcancel.leftMargin = AppInfoUtils.dp(context,20);
        cancelView.setLayoutParams(paramcancel);
        cancelView.setIncludeFontPadding(false);
        cancelView.setPadding(0, 0, 0, 0);
        cancelView.setTextColor(DrawableFactory.createColorStateList(context,  
        		0xffe73031,
        		0xffb70001,
        		0xffb70001));
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.sp(context,14));
        buttons.addView(cancelView);
        
        // Both actions share clickListener, which tells them apart by reference.
        confirmView.setOnClickListener(clickListener);
    	cancelView.setOnClickListener(clickListener);
        
    	return buttons;
    }

    /**
     * As a field initializer this is set before the constructor runs buildLayout, so buildButtons
     * never attaches null.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmView == v) {
                if (null != listener) {
                    listener.onConfirm();
                }
            } else if (cancelView == v) {
                if (null != listener) {
                    listener.onCancel();
                }
            }
        }
    };

    /**
     * Empty or null cancelText hides only cancelView. For example, setContent("Delete?", "OK",
     * null) leaves a single right-aligned OK action, and a later call with cancel text shows the
     * cancel action again.
     */
    public final void setContent(String title, String confirmText, String cancelText) {
        titleView.setText(title);
        confirmView.setText(confirmText);
        if (TextUtils.isEmpty(cancelText)) {
        	cancelView.setVisibility(GONE);
        } else {
        	cancelView.setVisibility(VISIBLE);
        	cancelView.setText(cancelText);
        }
    }

    /**
     * Null clears the listener, and taps then do nothing.
     */
    public final void setListener(ConfirmDialogView2Listener listener) {
        this.listener = listener;
    }
}
