package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.goldstore.GoldBaseLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.ActivityInvokeHelper;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.GoldImageUtils;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;

import org.json.JSONObject;

/**
 * 2076：兑换实物礼品（gift_id、gift_name、gift_type、gift_icon）时填写收货地址，确认后向服务器兑换，结果框（2077）显示结果。
 */
public class ConfirmAddressLayer extends GoldBaseLayer {
    private GiftInfo gift;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;

    @Override
    protected String getTitle() {
        return "填写收货地址";
    }

    @Override
    protected void onCreateContent() {
        gift = new GiftInfo();
        gift.giftId = intent.getStringExtra("gift_id");
        gift.giftName = intent.getStringExtra("gift_name");
        gift.giftType = intent.getIntExtra("gift_type", GiftInfo.TYPE_PHYSICAL);
        gift.giftIcon = intent.getStringExtra("gift_icon");
        ImageView icon = new ImageView(activity);
        content.addView(icon, dp(64), dp(64));
        GoldImageUtils.showImage(activity, gift.giftIcon, icon);
        addText(content, gift.giftName, 16);
        nameEdit = addEdit("收货人");
        phoneEdit = addEdit("手机号码");
        addressEdit = addEdit("详细地址");
        addButton(content, "确认兑换", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request("exchange", "gift_id", gift.giftId, "name", nameEdit.getText().toString(),
                        "phone", phoneEdit.getText().toString(), "address", addressEdit.getText().toString());
            }
        });
    }

    private EditText addEdit(String hint) {
        EditText edit = new EditText(activity);
        edit.setHint(hint);
        content.addView(edit);
        return edit;
    }

    @Override
    protected void onData(String api, JSONObject data) {
        ActivityInvokeHelper.sendExchangeResult(activity, true, gift, data.optString("gift_code"));
        close();
    }
}
