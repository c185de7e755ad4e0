/*
 * Builds and runs a full-screen profile page for one live-stream user inside a floating window: a
 * title bar, a scrollable body with a header, a foldable notice card, a follow button and an
 * optional download tip, plus a report menu overlay built on demand. The profile is fetched
 * asynchronously when the page is created, and `bindProfile` fills every section from the result.
 * All clicks go through one shared listener, which dispatches by comparing the clicked view
 * against the stored child references. Follow, unfollow and report each run as async tasks whose
 * callbacks update `profile.followed` and the button. The host must call `destroy` when the page
 * goes away so late fetch results are ignored and header bitmaps are released.
 */
package com.qihoo.gamecenter.sdk.wukong.userprofile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.wukong.dialogview.ConfirmDialogView;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.TitleView;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

/**
 * Not usable until the constructor has run `initView`, because every field referenced by the click
 * listener and the bind methods is assigned there.
 */
public class UserProfileView extends FrameLayout {

	private static final String TAG = "UserProfileView";
	/**
	 * Config key used three ways: to decide whether the download tip is shown, to read its label
	 * text, and to open the target page when it is tapped.
	 */
	private static final String WKSQ_KEY = "s2";

	private UserProfileHeadView headView;

	private TextView downloadTip;
	private CustButton followButton;

	private TextView noticeText;
	private ImageView foldButton;
	/**
	 * True while the notice is in single-line, ellipsized mode; `showExpanded` and `showCollapsed`
	 * keep it in step with the fold icon.
	 */
	private boolean expanded;
	/**
	 * Null until the async fetch succeeds; the follow, unfollow and report paths read
	 * `profile.uid` from it.
	 */
	private UserProfile profile;
	private TitleView titleView;

	private FrameLayout reportPanel;
	private TextView reportButton;
	private ConfirmDialogView confirmDialog;
	private BaseFloatViewCtrl.ViewCallback backListener;
	private LayoutListener layoutListener;

	/**
	 * Set only by `destroy`; the profile fetch callback checks it so a late result never touches a
	 * torn-down view.
	 */
	private boolean destroyed = false;
	/**
	 * Host-supplied arguments: `data` may carry the string passed to the profile loader, and
	 * `callback` is told when this page hides or restores the host view.
	 */
	private BaseFloatViewCtrl.ViewEvent pageArgs;

	/**
	 * Single listener shared by the title bar, fold icon, follow button, download tip, report
	 * overlay and report item. It identifies the source by reference, so each child must be the
	 * exact instance stored in its field.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Back reverses what `initView` did on open: the host callback was given `GONE` there
			// and receives `VISIBLE` here, after `onClose`.
			if (titleView.isBackButton(view)) {
				ErrorReporter.reportEvent(getContext(), EVENT_PROFILE_BACK);
				if (backListener != null) {
					backListener.onClose();
				}
				if (pageArgs != null && pageArgs.callback != null) {
					pageArgs.callback.onVisibilityChanged(View.VISIBLE);
				}
			} else if (titleView.isMenuButton(view)) {
				ErrorReporter.reportEvent(getContext(), EVENT_PROFILE_MENU);
				showReportPanel();
			} else if (downloadTip == view) {
				ErrorReporter.reportEvent(getContext(), EVENT_PROFILE_WKSQ);
				ErrorReporter.reportEvent(getContext(), EVENTID_WKSQ_DOWNLOAD);
				onDownloadTipClicked();
			} else if (followButton == view) {
				onFollowClicked();
			} else if (reportPanel == view) {
				hideReportPanel();
			} else if (reportButton == view) {
				ErrorReporter.reportEvent(getContext(), EVENT_PROFILE_REPORT);
				reportUser(getContext());
				hideReportPanel();
			} else if (foldButton == view) {
				if (expanded) {
					showCollapsed();
				} else {
					showExpanded();
				}
			}
		}
	};
	private static final String EVENT_PROFILE_UNFOLLOW_CANCEL = "360sdk_wukong_user_profile_unfollow_cancel_click";
	private static final String EVENT_PROFILE_UNFOLLOW_CONFIRM = "360sdk_wukong_user_profile_unfollow_confirm_click";
	private static final String EVENT_PROFILE_WKSQ = "360sdk_wukong_user_profile_download_tip_click";
	private static final String EVENT_PROFILE_WKSQ_SHOW = "360sdk_wukong_user_profile_download_tip_show";
	private static final String EVENT_PROFILE_BACK = "360sdk_wukong_user_profile_back_click";
	private static final String EVENT_PROFILE_MENU = "360sdk_wukong_user_profile_show_menu_click";
	private static final String EVENT_PROFILE_REPORT = "360sdk_wukong_user_profile_report_click";
	private static final String EVENT_PROFILE_FOLLOW = "360sdk_wukong_user_profile_follow_click";
	private static final String EVENT_PROFILE_SHOW_UNFOLLOW_CONFIRM = "360sdk_wukong_user_profile_show_unfollow_confirm";
	private static final String EVENTID_WKSQ_SHOW = "360sdk_wukong_appdownload_common_show";
	private static final String EVENTID_WKSQ_DOWNLOAD = "360sdk_wukong_appdownload_common_click";
	private int counter = 0;

	/**
	 * `backListener` and `pageArgs` are stored before `initView` runs, because `initView` reads
	 * `pageArgs` to start the fetch.
	 */
	public UserProfileView(Context context, BaseFloatViewCtrl.ViewCallback backListener,
			BaseFloatViewCtrl.ViewEvent viewEvent) {
		super(context);
		this.backListener = backListener;
		this.pageArgs = viewEvent;
		initView(context);
	}

	/**
	 * Marks the page dead and recycles the header bitmaps; after this, a pending profile result is
	 * dropped instead of bound.
	 */
	public final void destroy() {
		if (headView != null) {
			headView.recycleBitmaps();
		}
		destroyed = true;
	}

	public final void setLayoutCallback(LayoutListener listener) {
		this.layoutListener = listener;
	}

	/**
	 * Assembles the view tree top-down: a background root holds the title bar and a scroll view,
	 * and the scroll view holds a vertical column of header, notice card, follow button and,
	 * optionally, the tip. The profile fetch starts only after all of these children exist, so a
	 * quick result can always bind.
	 */
	private void initView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		// page background resource
		ResourceLoader.getInstance(context).setBackgroundResource(root, 12583765);
		addView(root);

		root.addView(createTitleBar(context));

		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		scrollView.setBackgroundColor(0xfff2f2f2);
		root.addView(scrollView);

		LinearLayout main = new LinearLayout(context);
		main.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		main.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(main);

		main.addView(createHeadView(context));
		main.addView(createNoticeCard(context));
		main.addView(createFollowButton(context));

		// The tip is added only when the key is enabled and its config value is non-empty. In that
		// case both show events are reported once, at build time.
		if (WukongUtils.isEnabled(context, WKSQ_KEY)) {
			String title = WukongUtils.getConfigValue(context, WKSQ_KEY);
			if(!TextUtils.isEmpty(title)) {
				View tipView = createTipView(context, title);
				main.addView(tipView);
				ErrorReporter.reportEvent(context, EVENT_PROFILE_WKSQ_SHOW);
				ErrorReporter.reportEvent(context, EVENTID_WKSQ_SHOW);
			}
		}

		if (pageArgs != null) {
			if (pageArgs.callback != null) {
				pageArgs.callback.onVisibilityChanged(View.GONE);
			}

			// A non-String `data` is ignored, so no fetch runs and the page stays in its unbound
			// state with the follow button disabled.
			if (pageArgs.data instanceof String) {
				String from = (String) pageArgs.data;
				loadProfile(from);
			}
		}
	}

	/**
	 * Fills every section from one profile and stores it for later actions. A null profile leaves
	 * the page untouched.
	 */
	private void bindProfile(UserProfile profile) {
		if(profile != null) {
			this.profile = profile;
			headView.bindProfile(profile);
			updateFollowButton(getContext(), profile.followed, false);
			// An empty or null notice falls back to the fixed default text, so the notice card is
			// never blank.
			if(!TextUtils.isEmpty(profile.notice)) {
				noticeText.setText(profile.notice);
			} else {
				noticeText.setText("我开直播啦，求粉丝求关注");
			}
			// The menu is revealed only once a profile exists, which means the report action,
			// reading `profile.uid`, can only be reached after a successful bind.
			titleView.setMenuVisible(true);
		}
	}

	/**
	 * On failure, shows a toast built as error code, comma, message, for example `500, busy`. On
	 * success, hands the profile to `bindProfile`.
	 */
	private void loadProfile(String from) {
		ProfileLoader.fetch(getContext(), from, new ProfileLoader.ProfileCallback() {

			@Override
			public void onResult(ProfileLoader.ProfileResult result) {
				if(!destroyed) {
					if (!result.isSuccess()) {
						ToastUtil.showToast(getContext(),
								result.getErrorCode() + ", " + result.getErrorMessage());
					} else {
						UserProfile profile = result.getProfile();
						bindProfile(profile);
					}
				}
			}
		});
	}

	private static final String BACKGROUND_URLS[] = new String[] {
			"http://p0.images.example/bdr/_240_/t01746d1d983b269e3a.jpg",
			"http://p0.images.example/bdr/_240_/t016ede24520947339a.jpg",
			"http://p1.images.example/bdr/_240_/t01d8fff3d9aca0056b.jpg",
			"http://p2.images.example/bdr/_240_/t013d61fffad41b23bc.jpg",
			"http://p1.images.example/bdr/_240_/t018002fc9d1d1c0e16.jpg",
			"http://p0.images.example/bdr/_240_/t01d326a35614314e50.jpg",
			"http://p3.images.example/bdr/_240_/t01964cc0fb6617c2c8.jpg",
			"http://p3.images.example/bdr/_240_/t017dbd73941d7fda48.png",
			"http://p2.images.example/bdr/_240_/t017de563b2c9ae125c.jpg",
			"http://p0.images.example/bdr/_240_/t01ec699db54f1fc9a5.jpg",
			"http://p3.images.example/bdr/_240_/t014ca8ef6ad76319c3.jpg",

	};

	private View createHeadView(Context context) {
		headView = new UserProfileHeadView(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppInfoUtils.dpToPx(context, 130.0F));
		headView.setLayoutParams(llParams);
		return headView;
	}

	/**
	 * The title bar starts with the menu hidden; `bindProfile` shows it once data arrives.
	 */
	private View createTitleBar(Context context) {
		titleView = new TitleView(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, AppInfoUtils.dpToPx(context, 40.0F));
		titleView.setLayoutParams(llParams);
		titleView.setBackVisible(true);
		titleView.setBackClickListener(clickListener);
		titleView.setMenuClickListener(clickListener);
		titleView.setTitleText("查看资料");
		titleView.setMenuVisible(false);
		return titleView;
	}

	/**
	 * Builds a white card: a vertical column with a red label and the notice text, plus a small
	 * fold icon pinned top-right over the column. The icon stays `GONE` until the text watcher
	 * decides the notice is too long for one line.
	 */
	private View createNoticeCard(Context ctx) {
		FrameLayout root = new FrameLayout(ctx);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.setBackgroundColor(0xffffffff);

		foldButton = new ImageView(ctx);
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
				AppInfoUtils.dpToPx(ctx, 13.0F), AppInfoUtils.dpToPx(ctx, 13.0F));
		flParams.rightMargin = AppInfoUtils.dpToPx(ctx, 12.0F);
		flParams.topMargin = AppInfoUtils.dpToPx(ctx, 23.0F);
		flParams.gravity = Gravity.RIGHT | Gravity.TOP;
		foldButton.setLayoutParams(flParams);
		foldButton.setPadding(AppInfoUtils.dpToPx(ctx, 2.0F), AppInfoUtils.dpToPx(ctx, 4.0F), AppInfoUtils.dpToPx(ctx, 2.0F),
				AppInfoUtils.dpToPx(ctx, 4.0F));
		foldButton.setScaleType(ImageView.ScaleType.FIT_XY);
		foldButton.setOnClickListener(clickListener);
		foldButton.setVisibility(View.GONE);
		root.addView(foldButton);

		LinearLayout content = new LinearLayout(ctx);
		flParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(flParams);
		content.setPadding(AppInfoUtils.dpToPx(ctx, 11.0F), AppInfoUtils.dpToPx(ctx, 11.0F), AppInfoUtils.dpToPx(ctx, 11.0F),
				AppInfoUtils.dpToPx(ctx, 15.0F));
		content.setOrientation(LinearLayout.VERTICAL);
		root.addView(content);

		TextView label = new TextView(ctx);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(llParams);
		label.setIncludeFontPadding(false);
		label.setPadding(0, 0, 0, 0);
		label.setTextColor(0xffe73031);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(ctx, 14.0F));
		label.setText("直播公告：");
		content.addView(label);

		noticeText = new TextView(ctx);
		llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.topMargin = AppInfoUtils.dpToPx(ctx, 7.0F);
		noticeText.setLayoutParams(llParams);
		noticeText.setIncludeFontPadding(false);
		noticeText.setPadding(0, 0, 0, 0);
		noticeText.setTextColor(0xff333333);
		noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(ctx, 14.0F));
		content.addView(noticeText);
		noticeText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Compares the full text width, measured as one unbroken line, against the view's
				// inner width. If the text would overflow, the fold icon is shown. Before layout,
				// `getWidth()` is 0, so any non-empty text measures above 0 and the icon appears.
				if(noticeText.getPaint().measureText(charSequence.toString()) > (noticeText.getWidth()
						- noticeText.getPaddingLeft() - noticeText.getPaddingRight())) {
					WukongLog.info(TAG, "fold visible");
					foldButton.setVisibility(View.VISIBLE);
				} else {
					WukongLog.info(TAG, "fold gone");
					foldButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// Starts in single-line mode so the fold icon's initial image matches the `expanded` flag.
		showExpanded();

		return root;
	}

	/**
	 * Single line with an end ellipsis; the flag is set to true so the next tap on the fold icon
	 * calls `showCollapsed`.
	 */
	private void showExpanded() {
		noticeText.setSingleLine(true);
		noticeText.setEllipsize(TextUtils.TruncateAt.END);
		ResourceLoader.getInstance(getContext()).setImageStateResources(foldButton,
				4195178, 4195179, 4195179);
		expanded = true;
	}

	/**
	 * Allows wrapping onto multiple lines and swaps the icon images; the ellipsize setting is left
	 * as it was.
	 */
	private void showCollapsed() {
		noticeText.setSingleLine(false);
		ResourceLoader.getInstance(getContext()).setImageStateResources(foldButton,
				4195206, 4195207, 4195207);
		expanded = false;
	}

	/**
	 * `updateFollowButton` re-enables the button, so `setEnabled(false)` must come after it. That
	 * keeps the button disabled until `bindProfile` calls `updateFollowButton` again.
	 */
	private View createFollowButton(Context ctx) {
		followButton = new CustButton(ctx);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppInfoUtils.dpToPx(ctx, 40.0F));
		llParams.topMargin = AppInfoUtils.dpToPx(ctx, 20.0F);
		llParams.leftMargin = llParams.rightMargin = AppInfoUtils.dpToPx(ctx, 10.0F);
		llParams.bottomMargin = AppInfoUtils.dpToPx(ctx, 46.0F);
		followButton.setLayoutParams(llParams);
		followButton.setIncludeFontPadding(false);
		followButton.setPadding(0, 0, 0, 0);
		followButton.setGravity(Gravity.CENTER);
		followButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(ctx, 15.0F));
		followButton.setTextColor(0xffffffff);
		updateFollowButton(ctx, false, false);
		followButton.setupStyle();
		followButton.setupTouchEffect();
		followButton.setOnClickListener(clickListener);
		followButton.setEnabled(false);
		return followButton;
	}

	/**
	 * Picks colors by state, grey when followed and red when not, with 2dp rounded corners. Then,
	 * while `processing` is true, the button shows a busy label and is disabled so repeat taps
	 * cannot start a second request. Otherwise it shows the followed or unfollowed label and is
	 * enabled.
	 */
	private void updateFollowButton(Context ctx, boolean followed, boolean processing) {
		float radius = AppInfoUtils.dpToPx(ctx, 2.0F);
		followButton.setEnabled(true);
		if (followed) {
			Drawable bg = DrawableFactory.createStateDrawable(ctx, 0xffb4b4b4, 0xff818181,
					0xff818181, radius, radius, radius, radius);
			followButton.setBackgroundDrawable(bg);
		} else {
			Drawable bg = DrawableFactory.createStateDrawable(ctx, 0xffe73031, 0xffb92627,
					0xffb92627, radius, radius, radius, radius);
			followButton.setBackgroundDrawable(bg);
		}

		if (processing) {
			followButton.setText("处理中...");
			followButton.setEnabled(false);
		} else {
			followButton.setEnabled(true);
			followButton.setText(followed ? "已关注" : "关注");
		}
	}

	/**
	 * Blue link-style text centered horizontally, with a pressed color from the state list. Taps
	 * route through the shared listener to `onDownloadTipClicked`.
	 */
	private View createTipView(Context ctx, String title) {
		downloadTip = new TextView(ctx);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.gravity = Gravity.CENTER_HORIZONTAL;
		downloadTip.setLayoutParams(llParams);
		downloadTip.setIncludeFontPadding(false);
		downloadTip.setPadding(0, 0, 0, AppInfoUtils.dpToPx(ctx, 10.0F));
		downloadTip.setTextColor(DrawableFactory.createColorStateList(ctx, 0xff4a90e2, 0xff175daf, 0xff175daf));
		downloadTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(ctx, 12.0F));
		downloadTip.setText(title);
		downloadTip.setOnClickListener(clickListener);
		return downloadTip;
	}

	/**
	 * Lazily builds the overlay on first use; `createReportPanel` assigns `reportPanel` before
	 * returning it, so the visibility call below always has a target.
	 */
	private void showReportPanel() {
		if (reportPanel == null) {
			addView(createReportPanel(getContext()));
		}
		reportPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Only reached from clicks on the overlay or its item, both of which exist only after
	 * `showReportPanel` has created the panel.
	 */
	private void hideReportPanel() {
		reportPanel.setVisibility(View.GONE);
	}

	/**
	 * Full-size overlay with a right-top menu box placed 40dp down, below the 40dp title bar. The
	 * overlay itself listens for clicks so that tapping outside the box dismisses it.
	 */
	private View createReportPanel(Context ctx) {
		reportPanel = new FrameLayout(ctx);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		reportPanel.setLayoutParams(rlp);
		ResourceLoader.getInstance(ctx).setBackgroundResource(reportPanel, 12583758);
		reportPanel.setOnClickListener(clickListener);

		LinearLayout root = new LinearLayout(ctx);
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		flParams.gravity = Gravity.RIGHT | Gravity.TOP;
		flParams.rightMargin = AppInfoUtils.dpToPx(ctx, 7.0F);
		flParams.topMargin = AppInfoUtils.dpToPx(ctx, 40.0F);
		root.setLayoutParams(flParams);
		root.setOrientation(LinearLayout.VERTICAL);
		ResourceLoader.getInstance(ctx).setBackgroundResource(root, 12583761);
		reportPanel.addView(root);

		reportButton = new TextView(ctx);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				AppInfoUtils.dpToPx(ctx, 95.0F),
				AppInfoUtils.dpToPx(ctx, 40.0F));
		reportButton.setLayoutParams(llParams);
		reportButton.setIncludeFontPadding(false);
		reportButton.setPadding(AppInfoUtils.dpToPx(ctx, 34.0F), 0, 0, 0);
		reportButton.setGravity(Gravity.CENTER_VERTICAL);
		reportButton.setTextColor(0xff000000);
		reportButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(ctx, 14.0F));
		reportButton.setText("举报");
		reportButton.setOnClickListener(clickListener);
		root.addView(reportButton);

		return reportPanel;
	}

	/**
	 * Hides the dialog, tells the host to detach it, then clears the field so the next
	 * `showConfirmDialog` starts fresh. Calling it with no dialog does nothing.
	 */
	private void dismissConfirmDialog() {
		if(confirmDialog != null) {
			confirmDialog.hide();
			if(layoutListener != null) {
				layoutListener.onDialogDetached(confirmDialog);
			}
			confirmDialog = null;
		}
	}

	/**
	 * Not followed goes straight to a follow request. Already followed first asks for
	 * confirmation.
	 */
	private void onFollowClicked() {
		if (profile == null ||
				!profile.followed) {
			ErrorReporter.reportEvent(getContext(), EVENT_PROFILE_FOLLOW);
			followUser(getContext(), profile.uid);
		} else {
			ErrorReporter.reportEvent(getContext(), EVENT_PROFILE_SHOW_UNFOLLOW_CONFIRM);
			// The first label, "取消", fills the `confirmText` slot and the second, "确定", fills
			// `cancelText`. Accordingly, `onConfirm` only dismisses and records the cancel event,
			// while `onCancel` performs the unfollow.
			showConfirmDialog(getContext(), "确定要取消关注吗？", "取消", "确定", new ConfirmDialogView.ConfirmDialogViewListener() {
				@Override
				public void onConfirm() {
					dismissConfirmDialog();
					ErrorReporter.reportEvent(getContext(), EVENT_PROFILE_UNFOLLOW_CANCEL);
				}

				@Override
				public void onCancel() {
					dismissConfirmDialog();
					unfollowUser(getContext(), profile.uid);
					ErrorReporter.reportEvent(getContext(), EVENT_PROFILE_UNFOLLOW_CONFIRM);
				}
			});
		}
	}

	/**
	 * Only one dialog exists at a time: any previous one is dismissed and detached first. This
	 * class never adds the dialog to a parent itself, so with no `LayoutListener` set it is
	 * created but not shown.
	 */
	private void showConfirmDialog(Context ctx, String title, String confirmText, String cancelText, ConfirmDialogView.ConfirmDialogViewListener listener) {
		if(confirmDialog != null) {
			dismissConfirmDialog();
			confirmDialog = null;
		}

		confirmDialog = new ConfirmDialogView(ctx);
		confirmDialog.setListener(listener);
		confirmDialog.setContent(title, confirmText, cancelText);

		if(layoutListener != null) {
			layoutListener.onDialogAttached(confirmDialog);
		}
	}

	/**
	 * Runs only when the network check returns true. The button is put into the busy, unfollowed
	 * state while the request is in flight.
	 */
	private void followUser(final Context ctx, String uid) {
		if (WukongUtils.showNetworkErrorToast(ctx)) {
			updateFollowButton(ctx, false, true);
			FollowTask.followAsync(ctx, uid, new FollowTask.FollowCallback() {
				@Override
				public void onResult(FollowTask.FollowResult result) {
					WukongLog.info(TAG, "follow res: ", result);
					// A null result or `success == false` reverts to unfollowed. The toast shows
					// the server message, or a fixed retry text when the result is null or its
					// message is empty.
					if (result == null || !result.success) {
						profile.followed = false;
						updateFollowButton(ctx, false, false);
						ToastUtil.showToast(ctx, result == null || TextUtils.isEmpty(result.message) ? "请求失败，请稍后再试~" : result.message);
					} else {
						profile.followed = true;
						updateFollowButton(ctx, true, false);
					}
				}
			});
		}
	}

	/**
	 * Mirror of `followUser`: the busy state keeps the followed color, and a failure restores
	 * `followed = true`.
	 */
	private void unfollowUser(final Context ctx, String uid) {
		if (WukongUtils.showNetworkErrorToast(ctx)) {
			updateFollowButton(ctx, true, true);
			FollowTask.unfollowAsync(ctx, uid, new FollowTask.FollowCallback() {
				@Override
				public void onResult(FollowTask.FollowResult result) {
					WukongLog.info(TAG, "unfollow res: ", result);
					if (result == null || !result.success) {
						profile.followed = true;
						updateFollowButton(ctx, true, false);
						ToastUtil.showToast(ctx, result == null || TextUtils.isEmpty(result.message) ? "请求失败，请稍后再试~" : result.message);
					} else {
						profile.followed = false;
						updateFollowButton(ctx, false, false);
					}
				}
			});
		}
	}

	/**
	 * Implemented by the host that owns the window. It receives the confirm dialog view to place
	 * and later remove, since this view does not attach dialogs to itself.
	 */
	public static interface LayoutListener {
		public void onDialogAttached(View dialog);
		public void onDialogDetached(View dialog);
	}

	/**
	 * Fire-and-forget report for the bound user. The only feedback is a toast, with a fixed
	 * failure text when the result is null or its message is empty.
	 */
	private void reportUser(final Context ctx) {
		if(WukongUtils.showNetworkErrorToast(ctx)) {
			ReportTask.report(ctx, profile.uid, new ReportTask.ReportCallback() {
				@Override
				public void onResult(ReportTask.ReportResult result) {
					if(result == null || !result.success) {
						ToastUtil.showToast(ctx, result == null||TextUtils.isEmpty(result.message) ? "举报失败，请稍后再试~" : result.message);
					} else {
						ToastUtil.showToast(ctx,"举报成功！");
					}
				}
			});
		}
	}

	/**
	 * Opens the page configured under the same key that enabled the tip, gated by the network
	 * check.
	 */
	private void onDownloadTipClicked() {
		if (WukongUtils.showNetworkErrorToast(getContext())) {
			WukongUtils.openPageByKey(getContext(), WKSQ_KEY);
		}
	}
}
