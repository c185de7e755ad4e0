package com.qihoo.gamecenter.sdk.wukong.pay.data;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.wukong.pay.request.PayResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值金额列表：每项是香蕉（虚拟币）、桃子、标价、实付金额、充值项编号与标记（hot | discount）。
 */
public class PayAmountData {

	public interface PayInfoListener {
		void onResult(PayInfoResponse response);
	}

	public static void requestPayInfo(Activity activity, final PayInfoListener listener) {
		final PayInfoResponse response = new PayInfoResponse();
		PayResponse.request(activity, "/pay/recharge/list?", null, false, response, new Runnable() {
			@Override
			public void run() {
				listener.onResult(response);
			}
		});
	}

	public static class PayInfoResponse extends PayResponse {
		private final ArrayList<AmountItem> payList = new ArrayList<AmountItem>();

		@Override
		protected void parseData(JSONObject data) {
			JSONArray list = data != null ? data.optJSONArray("list") : null;
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				payList.add(new AmountItem(item.optString("flag"), item.optString("coin"), item.optString("peach"),
						item.optString("amount"), item.optString("money"), item.optString("order_no")));
			}
		}

		public ArrayList<AmountItem> getPayList() {
			return payList;
		}
	}

	public static class AmountItem {
		private final String flag;
		private final String virtualCoin;
		private final String peach;
		private final String amount;
		private final String money;
		private final String orderNo;

		AmountItem(String flag, String virtualCoin, String peach, String amount, String money, String orderNo) {
			this.flag = flag;
			this.virtualCoin = virtualCoin;
			this.peach = peach;
			this.amount = amount;
			this.money = money;
			this.orderNo = orderNo;
		}

		public String getFlag() {
			return flag;
		}

		public String getVirtualCoin() {
			return virtualCoin;
		}

		public String getPeach() {
			return peach;
		}

		/** 卡片上的标价（元）。 */
		public String getAmount() {
			return amount;
		}

		/** 实付金额（元），显示在支付金额栏并用于下单。 */
		public String getMoney() {
			return money;
		}

		public String getOrderNo() {
			return orderNo;
		}
	}
}
