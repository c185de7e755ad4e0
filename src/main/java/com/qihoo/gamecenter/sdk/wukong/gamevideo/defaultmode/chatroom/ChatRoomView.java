/*
 * The default-mode chat panel: an optional recommend bar, a message list, a divider and a fake
 * input bar, stacked vertically. The three-argument constructor builds the layout first, then
 * attaches the adapter, and then registers messageListener with the GameVideoStats singleton. It
 * stays registered until unregister is called. Each incoming message is appended to the adapter
 * and the list jumps to the last row. Tapping the input bar opens a light InputDialog for the room
 * and informs chatListener; the icon beside it calls onPanelToggled(false). The one-argument
 * constructor builds nothing and registers nothing.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.ChatActionListener;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.InputDialog;
import com.qihoo.gamecenter.sdk.wukong.net.GameVideoStats;
import com.qihoo.gamecenter.sdk.wukong.net.MiopMessage;
import com.qihoo.gamecenter.sdk.wukong.net.callback.MessageListener;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

public class ChatRoomView extends FrameLayout {
	private String roomId;
	private ListView listView = null;
	private ChatRoomAdapter adapter = null;
	/**
	 * Kept so the close button can hide the bar; it is null when the "s3" switch is off.
	 */
	private View recommendBar = null;
	private ChatActionListener chatListener;

	/**
	 * Adds each notification to the adapter along with its code, then selects the last row so the
	 * newest message is in view.
	 */
	protected MessageListener messageListener = new MessageListener() {

		@Override
		public void onMessage(int notifyCode, MiopMessage msg) {
			WukongLog.info("ChatRoomView", "receive msg notifyCode="
					+ notifyCode);
			if (msg != null) {
				WukongLog.info("ChatRoomView", "[msg]" + msg.toString());
			}
			if (adapter != null) {
				adapter.addMessage(notifyCode, msg);
			}
			if (listView != null) {
				listView.setSelection(adapter.getCount() - 1);
			}
		}
	};

	public ChatRoomView(Context context) {
		super(context);
	}

	/**
	 * initLayout must run before setupAdapter, because setupAdapter attaches the adapter to the
	 * listView that createListView stores.
	 */
	public ChatRoomView(Context context, String roomId, ChatActionListener chatListener) {
		super(context);
		this.roomId = roomId;
		this.chatListener = chatListener;
		initLayout();
		setupAdapter();
		GameVideoStats.getInstance().addListener(messageListener);
	}

	/**
	 * Removes the listener that the three-argument constructor registered; until this is called,
	 * the singleton keeps delivering messages to this view.
	 */
	public void unregister() {
		GameVideoStats.getInstance().removeListener(messageListener);
	}

	/**
	 * Skips null children, which the create methods return when there is no context.
	 */
	protected void addChild(ViewGroup parent, View view) {
		if (parent != null && view != null) {
			parent.addView(view);
		}
	}

	protected void initLayout() {
		Context context = getContext();
		if (context != null) {
			setBackgroundColor(Color.WHITE);
			View as_fll_ld = createRootLayout();
			if (as_fll_ld != null) {
				addView(as_fll_ld);
			}
		}
	}

	protected void setupAdapter() {
		Context context = getContext();
		if (context != null) {
			adapter = new ChatRoomAdapter(context);
			if (listView != null) {
				listView.setAdapter(adapter);
			}
			// Seeds the list with an entry for notify code 4 with no message, before any network
			// message arrives.
			adapter.addMessage(4, null);
		}
	}

	protected View createRootLayout() {
		final Context context = getContext();
		LinearLayout flo_ll_s = null;
		if (context != null) {
			FrameLayout.LayoutParams flp_sl_ss = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			flo_ll_s = new LinearLayout(context);
			flo_ll_s.setOrientation(LinearLayout.VERTICAL);
			flo_ll_s.setLayoutParams(flp_sl_ss);
			flo_ll_s.setBackgroundColor(0xfff7f7f7);
			// The recommend bar appears only when the "s3" switch is enabled, and both show stats
			// are reported each time the root is built.
			if (WukongUtils.isEnabled(context, "s3")) {
				ErrorReporter.report(context, "360sdk_wukong_app_recommend_show_default_play");
				ErrorReporter.report(context, "360sdk_wukong_appdownload_common_show");
				recommendBar = createRecommendBar();
				addChild(flo_ll_s, recommendBar);
			}
			// The order of these calls sets the vertical order: bar, list, divider, input bar.
			addChild(flo_ll_s, createListView());
			addChild(flo_ll_s, createDivider());
			addChild(flo_ll_s, createInputBar());
		}
		return flo_ll_s;
	}
	
	protected View createRecommendBar() {
		final Context context = getContext();
		FrameLayout fll_ac_ls = null;
		if (context != null) {
			// A 190x22dp strip, centered horizontally, with a 7dp top margin.
			LinearLayout.LayoutParams ll_flp_ll = new LinearLayout.LayoutParams(
					AppInfoUtils.dpToPx(context, 190.0f),
					AppInfoUtils.dpToPx(context, 22.0f)
					);
			ll_flp_ll.topMargin = AppInfoUtils.dpToPx(context, 7.0f);
			ll_flp_ll.gravity = Gravity.CENTER_HORIZONTAL;
			fll_ac_ls = new FrameLayout(context);
			fll_ac_ls.setLayoutParams(ll_flp_ll);
			
			FrameLayout.LayoutParams flo_lf_frl= new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			TextView textOpen = new TextView(context);
			ResourceLoader.getInstance(context).setBackgroundResource(textOpen,
					12583760);
			textOpen.setGravity(Gravity.CENTER_VERTICAL);
			textOpen.setLayoutParams(flo_lf_frl);
			textOpen.setTextColor(0xFF4884CB);
			textOpen.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					AppInfoUtils.scaleTextSize(context, 12.0f));
			// The label is the config value for "s3", and a tap opens the page for the same key.
			textOpen.setText(WukongUtils.getConfigValue(context, "s3"));
			textOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ErrorReporter.report(context, "360sdk_wukong_app_recommend_click_default_play");
					ErrorReporter.report(context, "360sdk_wukong_appdownload_common_click");
					WukongUtils.openPageByKey(context, "s3");
				}
			});
			fll_ac_ls.addView(textOpen);
			
			FrameLayout.LayoutParams flo_lf_frr= new FrameLayout.LayoutParams(
					AppInfoUtils.dpToPx(context, 24.0f),
					FrameLayout.LayoutParams.MATCH_PARENT
					);
			// A 24dp strip on the right sits over the end of the label. Because it is added later
			// in the FrameLayout, taps there reach the close handler instead of the label.
			flo_lf_frr.gravity = Gravity.RIGHT;
			FrameLayout frameClose = new FrameLayout(context);
			frameClose.setLayoutParams(flo_lf_frr);
			ResourceLoader.getInstance(context).setBackgroundResource(frameClose,
					12583762);
			frameClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WukongLog.info("ChatRoomView", "layoutClose click");
					if (recommendBar != null) {
						// GONE frees the space, so the weighted list grows into it.
						recommendBar.setVisibility(GONE);
					}
					ErrorReporter.report(context, "360sdk_wukong_app_recommend_close_default_play");
				}
			});
			
			FrameLayout.LayoutParams iv_flp = new FrameLayout.LayoutParams(
					AppInfoUtils.dpToPx(context, 7.0f),
					AppInfoUtils.dpToPx(context, 7.0f));
			iv_flp.gravity = Gravity.CENTER;
			ImageView imageClose= new ImageView(context);
			imageClose.setScaleType(ImageView.ScaleType.FIT_XY);
			imageClose.setLayoutParams(iv_flp);
			ResourceLoader.getInstance(context).setBackgroundResource(imageClose,
					4195203);
			frameClose.addView(imageClose);
			fll_ac_ls.addView(frameClose);
		}
		return fll_ac_ls;
	}
	
	protected View createDivider() {
		Context context = getContext();
		ImageView iv = null;
		if (context == null) {
			return iv;
		}
		iv = new ImageView(context);
		android.widget.FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				AppInfoUtils.dpToPx(getContext(), 1.0f));
		flp.gravity = Gravity.TOP;
		iv.setLayoutParams(flp);
		iv.setBackgroundColor(0xFFE0E0E0);
		return iv;
	}

	protected View createListView() {
		Context context = getContext();
		ListView lv = null;
		if (context == null) {
			return lv;
		}
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 0);
		llp.topMargin = AppInfoUtils.dpToPx(context, 2.0f);
		// A height of 0 with weight 1 makes the list fill whatever height the bar, divider and
		// input bar leave.
		llp.weight = 1.0f;
		lv = new ListView(context);
		lv.setLayoutParams(llp);
		// Zero-height, transparent dividers plus a transparent selector and cache hint remove row
		// separators and press highlights.
		lv.setDividerHeight(0);
		lv.setSelector(new ColorDrawable(0));
		lv.setDivider(new ColorDrawable(0));
		lv.setCacheColorHint(0);
		lv.setFooterDividersEnabled(false);
		lv.setVerticalScrollBarEnabled(false);
		lv.setLayoutParams(llp);
		// Stored for setupAdapter and messageListener, which both use this field.
		listView = lv;
		return lv;
	}
	
	/**
	 * Builds a placeholder box that only looks like a text field, plus an icon on the right;
	 * typing happens in the InputDialog that a tap on the box opens.
	 */
	protected View createInputBar() {
		final Context context = getContext();
		FrameLayout fll_ac_ls = null;
		if (context != null) {
			LinearLayout.LayoutParams llp_fll = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			fll_ac_ls= new FrameLayout(context);
			fll_ac_ls.setLayoutParams(llp_fll);
			fll_ac_ls.setBackgroundColor(0xFFEEEEEE);
			int monePadding = AppInfoUtils.dpToPx(context, 8.0f);
			int vmoney = AppInfoUtils.dpToPx(context, 6.0f);
			fll_ac_ls.setPadding(monePadding, vmoney, monePadding, vmoney);

			FrameLayout.LayoutParams fl_flp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					AppInfoUtils.dpToPx(getContext(), 28f));
			// The 35dp right margin leaves room for the 23dp-wide icon, so the two do not overlap.
			fl_flp.setMargins(0, 0, AppInfoUtils.dpToPx(getContext(), 35f), 0);
			LinearLayout flo_ll_s = new LinearLayout(context);
			flo_ll_s.setOrientation(LinearLayout.HORIZONTAL);
			flo_ll_s.setGravity(Gravity.CENTER_VERTICAL);
			flo_ll_s.setLayoutParams(fl_flp);
			ResourceLoader.getInstance(context).setBackgroundResource(flo_ll_s,
					12583764);
			fll_ac_ls.addView(flo_ll_s);

			LinearLayout.LayoutParams flp_lp = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			flp_lp.leftMargin = AppInfoUtils.dpToPx(getContext(), 8f);
			flp_lp.gravity = Gravity.CENTER_VERTICAL;
			TextView et = new TextView(getContext());
			et.setLayoutParams(flp_lp);
			et.setTextColor(0xFFB4B4B4);
			et.setText("快来发弹幕吐槽～");
			et.setIncludeFontPadding(false);
			et.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					AppInfoUtils.scaleTextSize(context, 13.0f));
			flo_ll_s.addView(et);
			
			ImageView iv_default = new ImageView(getContext());
			android.widget.FrameLayout.LayoutParams flp_be = new FrameLayout.LayoutParams(
					AppInfoUtils.dpToPx(getContext(), 23f),
					AppInfoUtils.dpToPx(getContext(), 27f));
			flp_be.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			iv_default.setLayoutParams(flp_be);
			StateListDrawable imageStl = new StateListDrawable();
			Drawable d1 = com.qihoo.gamecenter.sdk.common.res.ResourceLoader.loadDrawable(this.getContext(),
					"360sdk_res/res_468_8.dat",
					4195161);
			Drawable d2 = com.qihoo.gamecenter.sdk.common.res.ResourceLoader.loadDrawable(this.getContext(),
					"360sdk_res/res_468_8.dat",
					4195162);
			Drawable d3 = com.qihoo.gamecenter.sdk.common.res.ResourceLoader.loadDrawable(this.getContext(),
					"360sdk_res/res_468_8.dat",
					4195162);
			// StateListDrawable uses the first entry that matches, so the combined states are
			// listed before the single ones. Focused states use d3 and pressed states use d2,
			// which are loaded from the same id.
			imageStl.addState(
					new int[] { android.R.attr.state_enabled,
							android.R.attr.state_focused }, d3);
			imageStl.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, d2);
			imageStl.addState(new int[] { android.R.attr.state_focused }, d3);
			imageStl.addState(new int[] { android.R.attr.state_pressed }, d2);
			imageStl.addState(new int[] { android.R.attr.state_enabled }, d1);
			// The empty state set matches everything, so it has to stay last as the fallback.
			imageStl.addState(new int[] {}, d1);
			iv_default.setImageDrawable(imageStl);
			fll_ac_ls.addView(iv_default);
			
			iv_default.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (chatListener!=null) {
						chatListener.onPanelToggled(false);
					}
				}
			});
			
			flo_ll_s.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap creates a new non-fullscreen dialog, which uses the light palette;
					// its listener only logs the result.
					InputDialog inputDialog = new InputDialog(context, roomId, false);
					inputDialog.setSendListener(new InputDialog.SendResultListener() {
						
						@Override
						public void onSendResult(int errorCode, String text) {
							WukongLog.info("ChatRoomView", "errorCode=" + errorCode+", text="+text);
						}
					});
					inputDialog.show();	
					// Reported on every tap, whether or not a message is sent later.
					ErrorReporter.report(context, "360sdk_wukong_chat_input_default_play");
					if (chatListener!=null) {
						chatListener.onChatInput();
					}
				}
			});
		}
		return fll_ac_ls;
	}
}
