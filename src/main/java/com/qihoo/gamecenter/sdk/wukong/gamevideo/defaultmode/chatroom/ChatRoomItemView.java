/*
 * One chat list row: a horizontally padded frame holding an emoji-capable text view, built once in
 * the constructor. bind sets its color and text from a ChatRoomAdapter.ChatItem through
 * WukongUtils.buildMessage.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.emoji.EmojiconTextView;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

public class ChatRoomItemView extends FrameLayout {
	private EmojiconTextView messageText;

	public ChatRoomItemView(Context context) {
		super(context);
		initViews();
	}

	protected void initViews() {
		Context context = getContext();
		if (context != null) {
			int padding = AppInfoUtils.dpToPx(context, 8.0f);
			setPadding(padding, 0, padding, 0);
			
			messageText = new EmojiconTextView(context);
			FrameLayout.LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			float textSize = AppInfoUtils.scaleTextSize(context, 12.0f);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			float pixelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics());
			// Emoji are drawn 5dp larger than the text. If scaleTextSize returns 12 at density 2,
			// that is 24px + 10px = 34px.
			float emojiSize = pixelTextSize + AppInfoUtils.dpToPx(context, 5.0f);
			messageText.setEmojiconSize((int) emojiSize);
			messageText.setLayoutParams(flp);
			addView(messageText);
		}
	}

	private ChatRoomAdapter.ChatItem item;

	public void bind(final ChatRoomAdapter.ChatItem chatItem) {
		Context context = getContext();
		// Does nothing if the view was never built, which happens when there was no context.
		if (chatItem != null && messageText != null && context != null) {
			this.item = chatItem;
			int textColor = 0xFF4A4A4A;
			// Items of type 3 stay gray unless their message type is 206, in which case they turn
			// red. Every other item type is red.
			if (item.type == 3) {
				if (item.message != null && item.message.type != 1
						&& item.message.type == 206) {
					textColor = 0xFFE73031;
				}
			} else {
				textColor = 0xFFE73031;
			}
			messageText.setTextColor(textColor);
			SpannableStringBuilder ssb = WukongUtils.buildMessage(context,
					item.type, item.message, true);
			if (ssb != null) {
				messageText.setText(ssb);
			} else {
				messageText.setText("");
			}
		}
	}

}
