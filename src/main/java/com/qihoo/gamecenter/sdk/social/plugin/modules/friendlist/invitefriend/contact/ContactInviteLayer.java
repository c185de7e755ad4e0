package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.contact;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLayer;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrivacySettings;

import org.json.JSONObject;

/**
 * 529：通讯录好友，按短信邀请（518列表中的通讯录联系人）；上面是两个隐私选项：
 * 允许访问通讯录、邀请短信中带上我的昵称。关闭时把选项同步到服务器（PrivacySettings.syncSettings）。
 */
public class ContactInviteLayer extends InviteFriendLayer {

	@Override
	protected String getTitle() {
		return "邀请通讯录好友";
	}

	@Override
	protected boolean accept(JSONObject unit) {
		return "contacts".equals(unit.optString("group"));
	}

	@Override
	protected void onCreate() {
		final PrivacySettings settings = PrivacySettings.getInstance();
		CheckBox contacts = new CheckBox(activity);
		contacts.setText("允许访问通讯录");
		contacts.setChecked(settings.isContactsAllowed(activity));
		contacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				settings.setContactsAllowed(activity, checked);
			}
		});
		CheckBox nick = new CheckBox(activity);
		nick.setText("邀请短信中带上我的昵称");
		nick.setChecked(settings.isNickInInviteMsg(activity));
		nick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				settings.setNickInInviteMsg(activity, checked);
			}
		});
		body.addView(contacts, 0);
		body.addView(nick, 1);
		super.onCreate();
	}

	@Override
	protected void close() {
		PrivacySettings.getInstance().syncSettings(activity);
		super.close();
	}
}
