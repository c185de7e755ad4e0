/*
 * Feeds a list view with VideoInfo entries laid out two per row. Each row is a VideoRowHolder
 * wrapping a VideoThumbnailLine, and a tap on either half reports that half's VideoInfo to the
 * OnVideoClickListener. setItems replaces the adapter's own list and addItems appends to it. None
 * of the mutators calls notifyDataSetChanged, so the list view sees changes only after that is
 * called.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import java.util.ArrayList;

public class VideoThumbnailAdapter extends BaseAdapter {

	public static interface OnVideoClickListener {
		void onVideoClick(VideoInfo video);
	}

	private Context context;
	private ArrayList items;
	private OnVideoClickListener listener;

	public VideoThumbnailAdapter(Context context) {
		super();

		this.items = new ArrayList();
		this.context = context;
	}

	private VideoRowHolder createRow(Context context) {
		return new VideoRowHolder(context);
	}

	public final void clearItems() {
		items.clear();
	}

	public final void setClickListener(OnVideoClickListener listener) {
		this.listener = listener;
	}

	public final void setItems(ArrayList items) {
		this.items.clear();
		this.items.addAll(items);
	}

	public final void addItems(java.util.List items) {
		this.items.addAll(items);
	}

	// two videos per row
	@Override
	public int getCount() {
		// Rows round up: 5 items give ceil(2.5) = 3 rows, and the last row holds one video.
		return (int) Math.ceil(items.size() / 2.0f);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		// Only a VideoRowHolder is reused; any other view is replaced by a new row.
		if (convertView != null && convertView instanceof VideoRowHolder) {
			row = convertView;
		} else {
			row = createRow(context);
		}

		VideoRowHolder holder = (VideoRowHolder) row;

		// An array rather than locals lets the click listeners capture both entries. With 5 items,
		// row 2 reads index 4 on the left; index 5 is not below 5, so the right stays null.
		final VideoInfo[] pair = new VideoInfo[] { null, null };

		pair[0] = (VideoInfo) items.get(position * 2);
		int count = items.size();
		if (position * 2 + 1 < count) {
			pair[1] = (VideoInfo) items.get(position * 2 + 1);
		}

		holder.bind(pair[0], pair[1]);

		// Listeners are set again on every getView so a recycled row reports its current pair, not
		// the pair it showed earlier. On a one-video row, the right half would pass null to
		// onVideoClick.
		holder.line.left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onVideoClick(pair[0]);
				}
			}
		});

		holder.line.right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onVideoClick(pair[1]);
				}
			}
		});

		return row;
	}

	/**
	 * One list row, using AbsListView layout params as list children require. The line is inset
	 * 3dp on each side with 7dp below it to space the rows apart.
	 */
	private static class VideoRowHolder extends FrameLayout {
		public VideoThumbnailLine line;

		public VideoRowHolder(Context context) {
			super(context);

			setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			line = new VideoThumbnailLine(context);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			lp.leftMargin = lp.rightMargin = AppInfoUtils.dipToPx(context, 3.0f);
			lp.bottomMargin = AppInfoUtils.dipToPx(context, 7.0f);
			line.setLayoutParams(lp);

			addView(line);
		}

		public void bind(VideoInfo left, VideoInfo right) {
			line.bind(left, right);
		}
	}
}
