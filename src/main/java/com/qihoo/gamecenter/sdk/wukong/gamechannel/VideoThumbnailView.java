/*
 * Builds a vertical tile for one live video. The top is a 72dp thumbnail with an overlay strip
 * along its bottom holding a small badge, a title text and an audience count. Below it sits a
 * single-line label. The child views are built once in the constructor and kept in public fields;
 * bind can then be called repeatedly to refill them from a VideoInfo and to load images through
 * ResourceLoader.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

public class VideoThumbnailView extends LinearLayout {

	public ImageView badgeView;
	public TextView titleView;
	public TextView audienceCountView;

	public ImageView thumbnailView;
	public TextView authorView;
	public View clickArea = this;

	public VideoThumbnailView(Context context) {
		super(context);
		initViews(context);
	}

	private Drawable createBackgroundDrawable() {
		return DrawableFactory.createDefaultDrawable();
	}

	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		// The order sets the vertical stacking: the image area on top and the label beneath it.
		addView(createThumbnailArea(context));
		addView(createAuthorLabel(context));
	}

	private View createThumbnailArea(Context context) {
		FrameLayout area = new FrameLayout(context);
		area.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		thumbnailView = new ImageView(context);
		// The image fills the full width at a fixed 72dp height, and FIT_XY stretches the picture
		// to that box regardless of its aspect ratio.
		FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.FILL_PARENT,
				AppInfoUtils.dipToPx(context, 72.0f));
		thumbnailView.setLayoutParams(imgLayoutParams);
		thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);

		area.addView(thumbnailView);

		View info = createInfoOverlay(context);
		FrameLayout.LayoutParams infoLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		info.setLayoutParams(infoLayoutParams);
		// gravity is set after setLayoutParams, but on the same params object the view now holds.
		// It still takes effect and pins the overlay to the bottom of the image.
		infoLayoutParams.gravity = Gravity.BOTTOM;

		area.addView(info);

		return area;
	}

	private View createInfoOverlay(Context context) {
		RelativeLayout overlay = new RelativeLayout(context);
		overlay.setBackgroundDrawable(createBackgroundDrawable());

		LinearLayout titleLayout = new LinearLayout(context);
		// Bottom-left group, 3dp from the left and 4dp from the bottom, holding the 7dp square
		// badge followed by the title text.
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		titleLayoutParams.leftMargin = AppInfoUtils.dipToPx(context, 3.0f);
		titleLayoutParams.bottomMargin = AppInfoUtils.dipToPx(context, 4.0f);
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);

		overlay.addView(titleLayout);

		badgeView = new ImageView(context);
		LinearLayout.LayoutParams badgeLayoutParams = new LinearLayout.LayoutParams(AppInfoUtils.dipToPx(context, 7.0f), AppInfoUtils.dipToPx(context, 7.0f));
		badgeView.setLayoutParams(badgeLayoutParams);
		badgeView.setScaleType(ImageView.ScaleType.FIT_XY);

		titleLayout.addView(badgeView);

		titleView = new TextView(context);
		// A fixed 76dp width with single-line END ellipsizing cuts long text off with an ellipsis
		// instead of letting it grow toward the count on the right.
		LinearLayout.LayoutParams titleTextLayoutParams = new LinearLayout.LayoutParams(AppInfoUtils.dipToPx(context, 76.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTextLayoutParams.leftMargin = AppInfoUtils.dipToPx(context, 3.0f);
		titleView.setLayoutParams(titleTextLayoutParams);
		titleView.setIncludeFontPadding(false);
		titleView.setPadding(0, 0, 0, 0);
		// The size is AppInfoUtils.scaleTextSize applied to 9 and is set in dip units, so it
		// scales with screen density.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 9.0f));
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		titleLayout.addView(titleView);

		audienceCountView = new TextView(context);
		// A 35dp-wide slot pinned bottom-right with the same 4dp and 3dp insets. The text is
		// right-aligned so short counts sit against the edge.
		android.widget.RelativeLayout.LayoutParams countLayoutParams = new RelativeLayout.LayoutParams(
				AppInfoUtils.dipToPx(context, 35.0f), RelativeLayout.LayoutParams.WRAP_CONTENT);
		countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		countLayoutParams.bottomMargin = AppInfoUtils.dipToPx(context, 4.0f);
		countLayoutParams.rightMargin = AppInfoUtils.dipToPx(context, 3.0f);
		audienceCountView.setLayoutParams(countLayoutParams);
		audienceCountView.setIncludeFontPadding(false);
		audienceCountView.setPadding(0, 0, 0, 0);
		audienceCountView.setTextColor(Color.WHITE);
		audienceCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 9.0f));
		audienceCountView.setSingleLine(true);
		audienceCountView.setEllipsize(TextUtils.TruncateAt.END);
		audienceCountView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		overlay.addView(audienceCountView);

		return overlay;
	}

	private View createAuthorLabel(Context context) {
		authorView = new TextView(context);
		LinearLayout.LayoutParams authorLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		authorLayoutParams.topMargin = AppInfoUtils.dipToPx(context, 4.0f);
		authorView.setLayoutParams(authorLayoutParams);
		authorView.setIncludeFontPadding(false);
		authorView.setPadding(0, 0, 0, 0);
		// Opaque dark gray: alpha FF with each color channel at 0x33.
		authorView.setTextColor(0xFF333333);
		authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 10.0f));
		authorView.setSingleLine(true);
		authorView.setEllipsize(TextUtils.TruncateAt.END);

		return authorView;
	}

	public void bind(VideoInfo info) {
		WukongLog.info("VideoThumbnailView", "updateFromInfo: ", info);

		// A null info makes the tile INVISIBLE rather than GONE, so it still takes up its space
		// and a half-filled row keeps its layout.
		if (info == null) {
			setVisibility(View.INVISIBLE);
		} else {
			setVisibility(View.VISIBLE);

			// The overlay's titleView receives info.author, while the lower authorView receives
			// info.title.
			titleView.setText(info.author);
			audienceCountView.setText(info.audienceCount);
			authorView.setText(info.title);

			// badge resource chosen by gender
			ResourceLoader.getInstance(getContext()).setImageResource(
					badgeView, info.isMale ? 4195172 : 4195185);

			// 12583843: thumbnail placeholder resource
			if (TextUtils.isEmpty(info.thumbnailUrl)) {
				// An empty or null URL shows this resource directly without starting a load.
				// Otherwise loadImage gets the URL, with the same resource id in all three
				// remaining resource arguments.
				ResourceLoader.getInstance(getContext()).setImageResource(thumbnailView,
						12583843);
			} else {
				ResourceLoader.getInstance(getContext()).loadImage(
						thumbnailView,
						info.thumbnailUrl,
						12583843,
						12583843,
						12583843);
			}
		}
	}
}
