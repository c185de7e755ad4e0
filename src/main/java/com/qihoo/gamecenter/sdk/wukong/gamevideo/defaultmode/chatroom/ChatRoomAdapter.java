/*
 * Keeps a bounded list of chat messages, each tagged with an integer type, for a list widget.
 * addMessage appends a ChatItem, trims the oldest and calls notifyDataSetChanged so the widget
 * refreshes; getView then binds each item to a new or recycled ChatRoomItemView.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.wukong.net.MiopMessage;

import java.util.ArrayList;

public class ChatRoomAdapter extends BaseAdapter {
	public static class ChatItem {
		int type;
		MiopMessage message;

		public ChatItem(int type, MiopMessage message) {
			this.type = type;
			this.message = message;
		}
	}

	private ArrayList items;
	private Context context;

	public ChatRoomAdapter(Context context) {
		this.context = context;
		items = new ArrayList();
	}

	public void addMessage(int type, MiopMessage data) {
		if (items != null) {
			// drop the oldest entries so the list stays bounded
			while (items.size() > 200) {
				items.remove(0);
			}
			// Trimming runs before the add, so the list peaks at 201 items: at 201, one removal
			// leaves 200, then this add restores 201.
			ChatItem item = new ChatItem(type, data);
			items.add(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when old entries are trimmed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		if (items == null) {
			return row;
		}
		ChatItem item = (ChatItem) items.get(position);

		ChatRoomItemView item_view = null;
		if (convertView == null) {
			item_view = new ChatRoomItemView(context);
			row = item_view;
		} else {
			// The cast assumes recycled rows were created above; bind replaces their earlier
			// content.
			item_view = (ChatRoomItemView) convertView;
			row = convertView;
		}
		item_view.bind(item);
		return row;
	}
}
