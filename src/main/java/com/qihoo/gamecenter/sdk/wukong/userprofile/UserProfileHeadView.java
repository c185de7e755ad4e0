/*
 * Builds a profile header as a layered frame: a background image, a blur overlay and a dimming
 * mask behind a centred column holding the avatar, the name with a badge, and a description.
 * bindProfile fills the text and badge, then either shows the default avatar and resets the mask,
 * or loads the avatar URL and hands the decoded bitmap to loadBackground. A worker thread there
 * derives an avatar bitmap and a blurred copy, posting each back through a Handler. The view owns
 * both derived bitmaps until recycleBitmaps or the next load recycles them.
 */
package com.qihoo.gamecenter.sdk.wukong.userprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.FastBlur;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

public class UserProfileHeadView extends FrameLayout {
	/**
	 * Receives each new blurred bitmap first, fades it in, then is cleared once the bitmap moves
	 * to backgroundImage.
	 */
	private ImageView blurOverlay;
	private ImageView backgroundImage;
	private View maskView;
	/**
	 * Bitmaps created by loadBackground and owned here; the recycle methods clear the views that
	 * show them before recycling.
	 */
	private Bitmap blurredBitmap = null;
	private Bitmap avatarBitmap = null;
	private ImageView avatarImage;
	private ImageView coverImage;
	private TextView nameText;
	private ImageView badgeIcon;
	private TextView descriptionText;

	public UserProfileHeadView(Context context) {
		super(context);
		this.initViews(context);
	}

	/**
	 * Builds a 61dp square avatar slot with a 12dp top margin, holding two full-size images.
	 */
	private View createAvatarLayout(Context context) {
		FrameLayout avatarLayout = new FrameLayout(context);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				AppInfoUtils.dipToPx(context, 61.0F),
				AppInfoUtils.dipToPx(context, 61.0F));
		layout.topMargin = AppInfoUtils.dipToPx(context, 12.0F);
		avatarLayout.setLayoutParams(layout);
		this.avatarImage = new ImageView(context);
		FrameLayout.LayoutParams article = new FrameLayout.LayoutParams(-1, -1);
		this.avatarImage.setLayoutParams(article);
		this.avatarImage.setScaleType(ScaleType.FIT_XY);
		ResourceLoader.getInstance(context).setImageResource(this.avatarImage,
				4195169);
		avatarLayout.addView(this.avatarImage);
		// Added after the avatar, so the FrameLayout draws this image on top of it.
		ImageView frame = new ImageView(context);
		FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(-1,
				-1);
		frame.setLayoutParams(frameLayout);
		frame.setScaleType(ScaleType.FIT_XY);
		ResourceLoader.getInstance(context).setImageResource(frame,
				4195170);
		avatarLayout.addView(frame);
		// Not attached to the layout; only used as the target of the remote image load
		this.coverImage = new ImageView(context);
		return avatarLayout;
	}

	/**
	 * Builds the 12dp description line with 5dp above and 13dp below; its text is set by
	 * bindProfile.
	 */
	private View createDescriptionView(Context context) {
		this.descriptionText = new TextView(context);
		LinearLayout.LayoutParams descriptionLayout = new LinearLayout.LayoutParams(
				-2, -2);
		descriptionLayout.topMargin = AppInfoUtils.dipToPx(context, 5.0F);
		descriptionLayout.bottomMargin = AppInfoUtils.dipToPx(context, 13.0F);
		this.descriptionText.setLayoutParams(descriptionLayout);
		this.descriptionText.setIncludeFontPadding(false);
		this.descriptionText.setPadding(0, 0, 0, 0);
		this.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				AppInfoUtils.adjustTextSize(context, 12.0F));
		this.descriptionText.setTextColor(-855310); // 0xffF2F2F2
		return this.descriptionText;
	}

	/**
	 * Builds a horizontal, vertically centred row with the 14dp name followed by the badge icon.
	 */
	private View createNameLayout(Context context) {
		LinearLayout nameLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(-2, -2);
		nameLayout.setLayoutParams(layout);
		nameLayout.setOrientation(LinearLayout.HORIZONTAL);
		nameLayout.setGravity(16); // 0x00000010
		this.nameText = new TextView(context);
		LinearLayout.LayoutParams nameLay = new LinearLayout.LayoutParams(-2,
				-2);
		this.nameText.setLayoutParams(nameLay);
		this.nameText.setIncludeFontPadding(false);
		this.nameText.setPadding(0, 0, 0, 0);
		this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				AppInfoUtils.adjustTextSize(context, 14.0F));
		this.nameText.setTextColor(-855310); // 0xffF2F2F2
		// Placeholder text until bindProfile sets the nickname.
		this.nameText.setText("   ");
		nameLayout.addView(this.nameText);
		// A 12dp square badge, 6dp right of the name; its image is chosen in bindProfile by the
		// VIP flag.
		this.badgeIcon = new ImageView(context);
		LinearLayout.LayoutParams badgeIconLay = new LinearLayout.LayoutParams(
				AppInfoUtils.dipToPx(context, 12.0F),
				AppInfoUtils.dipToPx(context, 12.0F));
		badgeIconLay.leftMargin = AppInfoUtils.dipToPx(context, 6.0F);
		this.badgeIcon.setLayoutParams(badgeIconLay);
		this.badgeIcon.setScaleType(ScaleType.FIT_XY);
		nameLayout.addView(this.badgeIcon);
		return nameLayout;
	}

	/**
	 * Children are added in drawing order, because a FrameLayout paints later children over
	 * earlier ones: background image, blur overlay, mask, then the content column.
	 */
	private void initViews(Context context) {
		this.setBackgroundColor(-1);
		this.backgroundImage = new ImageView(context);
		FrameLayout.LayoutParams background = new FrameLayout.LayoutParams(-1,
				-1);
		this.backgroundImage.setLayoutParams(background);
		this.backgroundImage.setScaleType(ScaleType.CENTER_CROP);
		// A transparent drawable keeps the image empty until a blurred bitmap arrives.
		this.backgroundImage.setImageDrawable(new ColorDrawable(0));
		this.addView(this.backgroundImage);
		this.blurOverlay = new ImageView(context);
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(-1, -1);
		this.blurOverlay.setLayoutParams(layout);
		this.blurOverlay.setScaleType(ScaleType.CENTER_CROP);
		this.blurOverlay.setImageDrawable(new ColorDrawable(0));
		this.addView(this.blurOverlay);
		this.maskView = new View(context);
		FrameLayout.LayoutParams maskViewLayout = new FrameLayout.LayoutParams(
				-1, -1);
		this.maskView.setLayoutParams(maskViewLayout);
		this.maskView.setBackgroundColor(1711276032);
		this.addView(this.maskView);
		LinearLayout mainLayout = new LinearLayout(context);
		FrameLayout.LayoutParams mainLayout1 = new FrameLayout.LayoutParams(-1,
				-1);
		mainLayout.setLayoutParams(mainLayout1);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(mainLayout);
		mainLayout.addView(this.createAvatarLayout(context));
		LinearLayout wrapLayout = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -2);
		param.topMargin = AppInfoUtils.dipToPx(context, 4.0F);
		wrapLayout.setLayoutParams(param);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
		wrapLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.addView(wrapLayout);
		wrapLayout.addView(this.createNameLayout(context));
		wrapLayout.addView(this.createDescriptionView(context));
	}

	private void loadBackground(final Context context,
			final Bitmap avatarBitmap) {
		// A Handler made with no arguments binds to the looper of the calling thread, which here
		// is the thread delivering onLoadingComplete, so the runnables below run there and not on
		// the worker thread.
		final Handler mainHandler = new Handler();
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Both derived bitmaps come from the same loaded image; each is posted only when
				// non-null, so a failed step leaves the current view unchanged.
				final Bitmap bitmap = BitmapUtils.createAvatarBitmap(avatarBitmap);
				if (bitmap != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Recycling the previous avatar before storing the new one keeps at
							// most one avatar bitmap held by the view.
							UserProfileHeadView.this.recycleAvatarBitmap();
							UserProfileHeadView.this.avatarBitmap = bitmap;
							UserProfileHeadView.this.avatarImage
									.setImageDrawable(new BitmapDrawable(
											UserProfileHeadView.this.avatarBitmap));
						}
					});
				}
				// blurBitmap returns null on a null input or any thrown error, in which case
				// nothing is posted and the mask stays as it was.
				final Bitmap blurredBitmap = UserProfileHeadView.this
						.blurBitmap(avatarBitmap);
				if (blurredBitmap != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							UserProfileHeadView.this.recycleBlurredBitmap();
							UserProfileHeadView.this.blurredBitmap = blurredBitmap;
							UserProfileHeadView.this.blurOverlay
									.setImageDrawable(new BitmapDrawable(
											UserProfileHeadView.this.blurredBitmap));
							// Fades the blurred image in over 300 ms; fillAfter keeps it fully
							// opaque after the animation finishes.
							AlphaAnimation animation = new AlphaAnimation(0.0F,
									1.0F);
							animation.setFillAfter(true);
							animation.setDuration(300L);
							animation
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationEnd(
												Animation animation) {
											// When the fade ends, the blurred bitmap moves to the
											// bottom layer and the overlay is emptied, so a later
											// load can fade in over the current background.
											UserProfileHeadView.this.backgroundImage
													.setImageDrawable(new BitmapDrawable(
															UserProfileHeadView.this.blurredBitmap));
											UserProfileHeadView.this.blurOverlay
													.setImageDrawable(new ColorDrawable(
															0));
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationStart(
												Animation animation) {
										}
									});
							UserProfileHeadView.this.blurOverlay
									.startAnimation(animation);
							// Shows the dimming mask only once a blurred background exists;
							// resetMask hides it again.
							UserProfileHeadView.this.maskView
									.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		loadThread.start();
	}

	/**
	 * Fallback used when there is no avatar URL or the load fails: sets a resource background on
	 * this view and hides the mask.
	 */
	private void resetMask() {
		ResourceLoader.getInstance(this.getContext()).setBackgroundResource(this,
				4195234);
		this.maskView.setVisibility(GONE);
	}

	/**
	 * Swaps the default avatar resource in before recycling, so the ImageView never draws a
	 * recycled bitmap. The field is nulled in every case.
	 */
	private synchronized void recycleAvatarBitmap() {
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			ResourceLoader.getInstance(this.getContext()).setImageResource(
					this.avatarImage, 4195169);
			avatarBitmap.recycle();
		}
		avatarBitmap = null;
	}

	/**
	 * Both layers that may show the blurred bitmap are cleared before recycling it.
	 */
	private synchronized void recycleBlurredBitmap() {
		if (this.blurredBitmap != null && !this.blurredBitmap.isRecycled()) {
			this.backgroundImage.setImageDrawable(new ColorDrawable(0));
			this.blurOverlay.setImageDrawable(new ColorDrawable(0));
			this.blurredBitmap.recycle();
		}
		this.blurredBitmap = null;
	}

	/**
	 * Returns a downscaled, blurred copy of the input, or null for a null input or any Throwable,
	 * including memory errors.
	 */
	private Bitmap blurBitmap(Bitmap originalBitmap) {
		try {
			long startTime = System.currentTimeMillis();
			Bitmap bitmap = null;
			if (originalBitmap != null) {
				// Downscale first so the blur is cheap
				Matrix matrix = new Matrix();
				// Scaling by 0.125 shrinks each side eightfold before blurring; a 200x200 avatar
				// becomes 25x25, so the radius-5 blur works on 625 pixels instead of 40000.
				float scale = 0.125F;
				matrix.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
						originalBitmap.getWidth(), originalBitmap.getHeight(),
						matrix, true);
				bitmap = FastBlur.blur(bitmap, 5, true);
				WukongLog.info("UserProfileHeadView",
						(System.currentTimeMillis() - startTime) + "ms");
			}
			return bitmap;
		} catch (Throwable e) {
			WukongLog.error("UserProfileHeadView", "blurImage error: ", e);
		}
		return null;
	}

	/**
	 * Releases both owned bitmaps; the blurred one goes first, and each method clears its views
	 * before recycling.
	 */
	public final void recycleBitmaps() {
		this.recycleBlurredBitmap();
		this.recycleAvatarBitmap();
	}

	/**
	 * A null profile is ignored. Otherwise the name, badge and description are set at once,
	 * whichever avatar path runs.
	 */
	public final void bindProfile(UserProfile profile) {
		if (profile != null) {
			// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
			// default avatar.
			if (TextUtils.isEmpty(profile.avatarUrl)) {
				ResourceLoader
						.getInstance(this.getContext())
						.setImageResource(this.avatarImage,
								4195169);
				this.resetMask();
			} else {
				// The image is loaded into the off-screen coverImage with the same default
				// resource for all three placeholder slots; only the callbacks below change what
				// the header shows.
				ResourceLoader.getInstance(this.getContext()).loadImage(
						this.coverImage,
						profile.avatarUrl,
						4195169,
						4195169,
						4195169, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								UserProfileHeadView.this.resetMask();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// Starts the background work with the decoded bitmap; the avatar
								// and blur shown come from that thread's results.
								UserProfileHeadView.this.loadBackground(
										UserProfileHeadView.this.getContext(),
										loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						}, null);
			}

			this.nameText.setText(profile.nickName);
			// The badge shows one of two resources, chosen by isVip.
			ResourceLoader.getInstance(this.getContext()).setImageResource(
					this.badgeIcon,
					profile.isVip ? 4195173
							: 4195186);
			this.descriptionText.setText(profile.getDescription());
		}
	}
}
