package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import org.json.JSONObject;

/**
 * 好友列表的项：由服务器的JSON建立，以及各行的布局（GlobalFriendRankAdapter按这些id找控件）。
 */
public class FriendItemFactory {

	public static final int ID_GOLD = 20000007;
	public static final int ID_SILVER = 20000008;
	public static final int ID_BRONZE = 20000009;
	public static final int ID_RANK = 20000010;
	public static final int ID_AVATAR = 20000012;
	public static final int ID_BADGE = 20000013;
	public static final int ID_NICK = 20000014;
	public static final int ID_SCORE = 20000015;
	public static final int ID_SELF = 20000057;
	public static final int ID_ACCEPTED = 20000063;
	public static final int ID_INVITE = 20000064;
	public static final int ID_USER_INFO = 20000126;

	/** 邀请列表（518）的一项：qid、手机号md5、nick、avatar、is_invited。 */
	public static FriendItem createFriendItem(JSONObject unit) {
		return read(new FriendItem(), unit);
	}

	/** 排行榜的一项：id、nick、avatar、score、rank、is_friend；排行榜里的人按qid邀请。 */
	public static FriendRankItem createRankItem(JSONObject user) {
		FriendRankItem item = read(new FriendRankItem(), user);
		item.phone = null;
		item.score = user.optString("score", "0");
		item.rank = user.optInt("rank", 0);
		item.friendFlag = user.optString("is_friend", "");
		return item;
	}

	private static <T extends FriendItem> T read(T item, JSONObject unit) {
		item.qid = unit.optString("qid", unit.optString("id", ""));
		item.phone = unit.optString("phone", "");
		item.nickname = unit.optString("nick", "");
		item.iconUrl = unit.optString("avatar", "");
		item.invited = unit.optInt("is_invited", 0) == 1;
		return item;
	}

	public static class ItemLayouts {

		/** 排行榜的一行：奖牌或名次、头像、昵称与最佳成绩、"我"/"好友"/邀请按钮，下面是展开的用户资料。 */
		public static View createGlobalRankItem(Context context) {
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			LinearLayout row = row(context);
			int medal = AppInfoUtils.dpToPx(context, 24);
			int[] medals = { ID_GOLD, 0xFFFFC125, ID_SILVER, 0xFFC0C0C0, ID_BRONZE, 0xFFCD7F32 };
			for (int i = 0; i < medals.length; i += 2) {
				row.addView(gone(image(context, medals[i], medals[i + 1])), medal, medal);
			}
			row.addView(gone(text(context, ID_RANK, "")), medal, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.addView(gone(image(context, ID_BADGE, 0)));
			addNameRow(context, row);
			row.addView(text(context, ID_SCORE, ""));
			row.addView(gone(text(context, ID_SELF, "我")));
			row.addView(gone(text(context, ID_ACCEPTED, "已是好友")));
			row.addView(gone(button(context)));
			root.addView(row);
			UserInfoView info = new UserInfoView(context);
			info.setId(ID_USER_INFO);
			info.setVisibility(View.GONE);
			root.addView(info);
			return root;
		}

		/** 邀请列表的一行：头像、昵称、邀请按钮。 */
		public static View createInviteItem(Context context) {
			LinearLayout row = row(context);
			addNameRow(context, row);
			row.addView(button(context));
			return row;
		}

		private static LinearLayout row(Context context) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = AppInfoUtils.dpToPx(context, 8);
			row.setPadding(pad, pad, pad, pad);
			return row;
		}

		private static void addNameRow(Context context, LinearLayout row) {
			int size = AppInfoUtils.dpToPx(context, 40);
			ImageView avatar = new ImageView(context);
			avatar.setId(ID_AVATAR);
			row.addView(avatar, size, size);
			row.addView(text(context, ID_NICK, ""), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		private static ImageView image(Context context, int id, int color) {
			ImageView view = new ImageView(context);
			view.setId(id);
			view.setImageDrawable(new ColorDrawable(color));
			return view;
		}

		private static TextView text(Context context, int id, String text) {
			TextView view = new TextView(context);
			view.setId(id);
			view.setText(text);
			return view;
		}

		private static Button button(Context context) {
			Button button = new Button(context);
			button.setId(ID_INVITE);
			button.setText("邀请");
			return button;
		}

		private static View gone(View view) {
			view.setVisibility(View.GONE);
			return view;
		}
	}
}
