/*
 * A bottom-anchored dialog with a one-row text field and a send button that posts a chat message
 * to the room given at construction. The constructor sets up the window, and onCreate then builds
 * the content through createContentView and sizes it to the full screen width through
 * createLayoutParams. Tapping the send area calls sendContent, which passes non-empty text to
 * GameVideoStats.sendMessage and waits for its callback. On error code 0 it clears the field,
 * notifies sendListener and closes the dialog; on any other code it shows a toast and keeps the
 * text. The fullscreen flag picks a dark palette when true and a light one when false.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.net.GameVideoStats;
import com.qihoo.gamecenter.sdk.wukong.net.callback.SendCallback;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

public class InputDialog extends Dialog {
	/**
	 * Created in createContentView, so it stays null until onCreate has run; sendContent checks
	 * for that.
	 */
	private EditText inputText;
	/**
	 * Optional, and called only after a send that returns error code 0.
	 */
	private SendResultListener sendListener = null;
	/**
	 * Set just before the network call and cleared in its callback, so repeated taps during a
	 * pending send are ignored.
	 */
	private boolean sending = false;
	private boolean fullscreen = true;
	private String roomId;

	public interface SendResultListener {
		void onSendResult(int errorCode, String content);
	}

	public InputDialog(Context context, String roomId, boolean fullscreen) {
		super(context);
		this.roomId = roomId;
		this.fullscreen = fullscreen;

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// requestFeature must come before any content is set; setContentView only runs later in
		// onCreate, so this order holds.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Together with the match-width content from createLayoutParams, this keeps the bar along
		// the bottom edge, where SOFT_INPUT_ADJUST_RESIZE lets the keyboard push it up.
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	protected FrameLayout.LayoutParams createLayoutParams() {
		Context context = getContext();
		// The width is the full display width in pixels, or 600 when there is no context; on a
		// 1080-pixel-wide display the content is 1080 pixels wide.
		int width = (context != null ? context.getResources().getDisplayMetrics().widthPixels : 600);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

	public void setSendListener(SendResultListener listener) {
		this.sendListener = listener;
	}

	/**
	 * Returns null without a context. Otherwise the tree is a padded frame holding a horizontal
	 * row with the edit field, a 1x18dp separator and a 38x25dp tap area around the send icon.
	 */
	protected View createContentView() {
		Context context = getContext();
		FrameLayout fl = null;
		if (context != null) {
			fl = new FrameLayout(context);
			fl.setBackgroundColor(fullscreen ? 0xFF000000 : 0xFFEEEEEE);
			int monePadding = AppInfoUtils.dpToPx(context, 8.0f);
			int vmoney = AppInfoUtils.dpToPx(context, 6.0f);
			fl.setPadding(monePadding, vmoney, monePadding, vmoney);

			FrameLayout.LayoutParams fl_flp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setLayoutParams(fl_flp);
			int bgResId = (fullscreen ? 12583763
					: 12583764);
			ResourceLoader.getInstance(context).setBackgroundResource(layout,
					bgResId);
			fl.addView(layout);

			LinearLayout.LayoutParams ll_flp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams edit_flp = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT);
			// With width 0 and weight 1, the field takes whatever width the separator and the
			// button area leave.
			edit_flp.weight = 1.0f;
			edit_flp.topMargin = AppInfoUtils.dpToPx(context, 8.0f);
			edit_flp.leftMargin = AppInfoUtils.dpToPx(context, 8.0f);
			edit_flp.bottomMargin = AppInfoUtils.dpToPx(context, 8.0f);

			inputText = new EditText(context) {
				@Override
				public boolean onKeyPreIme(int keyCode, KeyEvent event) {
					WukongLog.info("InputDialog", "[onKeyPreIme] keyCode="
							+ keyCode);
					if (event != null) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (event.getAction() == KeyEvent.ACTION_UP) {
								WukongLog.info("InputDialog",
										"[onKeyPreIme] keyCode=KEYCODE_BACK");
								onBackPressed();
							}
						}
					}
					return super.onKeyPreIme(keyCode, event);
				}
			};
			inputText.setLayoutParams(edit_flp);
			// The field grows to five lines and scrolls after that.
			inputText.setMaxLines(5);
			inputText.setHint("快来发弹幕吐槽～");
			inputText.setHintTextColor(0xFFB4B4B4);
			inputText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					AppInfoUtils.scaleTextSize(context, 13.0f));
			inputText.setTextColor(fullscreen ? 0xFFFFFFFF : 0xFF4A4A4A);
			inputText.setBackgroundColor(0x00000000);
			inputText.setPadding(0, 0, 0, 0);
			// Input is capped at 200 characters, and longer pasted text is cut by the filter.
			inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
			layout.addView(inputText);

			View separateline = new View(context);
			LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
					AppInfoUtils.dpToPx(context, 1.0f),
					AppInfoUtils.dpToPx(context, 18.0f));
			separateline.setLayoutParams(slp);
			separateline.setBackgroundColor(fullscreen ? 0xA0B3B9BA
					: 0xFFE3E3E3);
			layout.addView(separateline);

			FrameLayout buttonLayout = new FrameLayout(context);
			LinearLayout.LayoutParams bl_flp = new LinearLayout.LayoutParams(
					AppInfoUtils.dpToPx(context, 38.0f),
					AppInfoUtils.dpToPx(context, 25.0f));
			buttonLayout.setLayoutParams(bl_flp);

			FrameLayout.LayoutParams iv_flp = new FrameLayout.LayoutParams(
					AppInfoUtils.dpToPx(context, 12.0f),
					AppInfoUtils.dpToPx(context, 10.0f));
			iv_flp.gravity = Gravity.CENTER;
			ImageView button = new ImageView(context);
			button.setLayoutParams(iv_flp);
			button.setScaleType(ImageView.ScaleType.FIT_XY);

			// In fullscreen mode the same image is used for the normal and pressed states, so no
			// press feedback is shown.
			int normalBgResId = fullscreen ? 4195164
					: 4195163;
			int pressedBgResId = fullscreen ? 4195164
					: 4195165;
			ResourceLoader.getInstance(context).setImageStateResources(button,
					normalBgResId, pressedBgResId, normalBgResId);
			buttonLayout.addView(button);
			// The listener sits on the 38x25dp frame rather than the 12x10dp icon, which gives a
			// larger touch target.
			buttonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendContent();
				}
			});
			layout.addView(buttonLayout);
		}
		return fl;
	}

	/**
	 * Does nothing without a context or before the field exists. TextUtils.isEmpty rejects only
	 * zero-length text, so text made only of spaces is still sent.
	 */
	protected void sendContent() {
		final Context context = getContext();
		if (context != null) {
			WukongLog.info("InputDialog", "sendContent");
			if (inputText != null) {
				final String text = inputText.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					if (sending) {
						WukongLog.info("InputDialog", "sending");
						return;
					}
					// Reported once for each attempt that passes the checks, before the network
					// result is known.
					ErrorReporter
							.report(context,
									fullscreen ? "360sdk_wukong_chat_send_fullscreen_play"
											: "360sdk_wukong_chat_send_default_play");
					sending = true;
					GameVideoStats.getInstance().sendMessage(getContext(),
							roomId, text, new SendCallback() {
								@Override
								public void onResult(int errorCode) {
									// Cleared on both outcomes, so the user can retry after a
									// failure.
									sending = false;
									WukongLog.info("InputDialog",
											"send errorCode = " + errorCode);
									// On failure the text stays in the field, so it can be sent
									// again unchanged.
									if (errorCode != 0) {
										ToastUtil.showToastAtGravity(context, "发送失败",
												16);
									} else {
										// On success the field is cleared. The listener gets the
										// text captured before clearing, and then the dialog
										// closes.
										inputText.setText("");
										if (sendListener != null) {
											sendListener.onSendResult(errorCode,
													text);
										}
										onBackPressed();
									}
								}

							});
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView(), createLayoutParams());
	}

}
