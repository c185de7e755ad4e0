package sdkserver;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pay server's routes (pay.*): mobile_pay.json (Alipay and Weixin orders), create_order.json
 * (360-coin orders, kept by QcoinRoutes), the pay-type list, bound cards and the bank credit query.
 * Calls carry the md5 sign of AppInfoUtils.buildSignedQuery with the app's secret. State per server:
 * apps (key → secret), users by access token (qid, bound cards, credit answers still pending, the
 * scenes and reasons they were queried with), orders, the pay-type records and their last_modified.
 * The pay screen's routes: the user's coupons, the 360-coin balance (in yuan, from QcoinRoutes), the
 * pay-password status (from the user's switches in SupportRoutes) and the cashier's activity config.
 */
public class PayRoutes {

	public static class User {
		public String qid;
		public final List<JSONObject> cards = new ArrayList<JSONObject>();
		/** How many more credit queries the bank answers "processing" (11). */
		public int creditPending;
		public final List<String> scenes = Collections.synchronizedList(new ArrayList<String>());
		public final List<String> reasons = Collections.synchronizedList(new ArrayList<String>());
		/** Coupons: id, amount and min_amount in fen. */
		public final List<JSONObject> coupons = Collections.synchronizedList(new ArrayList<JSONObject>());
	}

	public static class Order {
		public String orderId;
		public String qid;
		public String bankCode;
		public long amount;
		public String productName;
	}

	private static final Map<SdkServer, PayRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<SdkServer, PayRoutes>());

	public final Map<String, String> apps = new ConcurrentHashMap<String, String>();
	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	public final List<JSONObject> payTypes = Collections.synchronizedList(new ArrayList<JSONObject>());
	public volatile long lastModified = 1;
	/** The channel Weixin orders are paid through: IPAY_WEIXIN, HEEPAY_WEIXIN or HEEPAY_WEIXIN_WAP. */
	public volatile String weixinChannel = "IPAY_WEIXIN";
	/** The cashier's activity: its id (empty: none) and ads (pic_url, link_url). */
	public volatile String activityId = "";
	public final List<JSONObject> ads = Collections.synchronizedList(new ArrayList<JSONObject>());
	private SdkServer server;
	private int nextOrder = 1;

	public static PayRoutes of(SdkServer server) {
		return STATES.get(server);
	}

	/** A logged-in user with a 360-coin account (balance in fen) under the same token. */
	public User addUser(String qid, String token, long qcoinBalance) {
		User user = new User();
		user.qid = qid;
		users.put(token, user);
		QcoinRoutes.of(server).addUser(token, qcoinBalance);
		return user;
	}

	private static JSONObject payType(String code, String name, int max, String action) throws Exception {
		return new JSONObject().put("bank_code", code).put("name", name).put("action_text", action).put("money_type", 0).put("min_money", 100)
				.put("max_money", max).put("rate", 1).put("tpl", "360bi").put("coupon_switch", 1).put("qcoin_switch", 1)
				.put("default_money", 5000).put("options", new JSONArray().put("1000").put("5000"));
	}

	private static SdkServer.Reply answer(int code, String error) throws Exception {
		return SdkServer.Reply.json(new JSONObject().put("error_code", code).put("error", error));
	}

	private boolean signed(SdkServer.Call call) {
		String secret = apps.get(String.valueOf(call.param("app_key")));
		TreeMap<String, String> params = new TreeMap<String, String>(call.params);
		String sign = params.remove("sign");
		return secret != null && sign != null && AppInfoUtils.buildSignedQuery(params, secret).endsWith("sign=" + sign);
	}

	/** The error of an order call (sign, token and user, amount, product), or null. */
	private SdkServer.Reply checkOrder(SdkServer.Call call) throws Exception {
		if (!signed(call)) {
			return answer(400, "签名错误");
		}
		User user = users.get(String.valueOf(call.param("access_token")));
		if (user == null || !user.qid.equals(call.param("user_id"))) {
			return answer(4010201, "登录已失效,请重新登录");
		}
		String amount = String.valueOf(call.param("amount"));
		if (!amount.matches("[1-9]\\d{0,9}") || call.param("product_name") == null) {
			return answer(400, "缺少金额或商品");
		}
		return null;
	}

	private synchronized Order addOrder(SdkServer.Call call) {
		Order order = new Order();
		order.orderId = String.valueOf(700000 + nextOrder++);
		order.qid = call.param("user_id");
		order.bankCode = call.param("bank_code");
		order.amount = Long.parseLong(call.param("amount"));
		order.productName = call.param("product_name");
		orders.put(order.orderId, order);
		return order;
	}

	/** The user of a card or credit call: token is the qid, seckey the access token. */
	private User cardUser(SdkServer.Call call) {
		User user = signed(call) ? users.get(String.valueOf(call.param("seckey"))) : null;
		return user != null && user.qid.equals(call.param("token")) ? user : null;
	}

	/** The user of a pay-screen call (qid and access_token), or null. */
	private User tokenUser(SdkServer.Call call) {
		User user = signed(call) ? users.get(String.valueOf(call.param("access_token"))) : null;
		return user != null && user.qid.equals(call.param("qid")) ? user : null;
	}

	static void addAll(final SdkServer server) {
		final PayRoutes state = new PayRoutes();
		state.server = server;
		STATES.put(server, state);
		try {
			state.payTypes.add(payType("BANK_QUICKPAY", "银行卡", 500000, "立即支付"));
			state.payTypes.add(payType("zfb", "支付宝", 10000000, "去支付宝付款"));
			state.payTypes.add(payType("MOBILE_WEIXIN", "微信", 300000, "去微信付款"));
			state.payTypes.add(payType("360bi", "360币", 9999900, "用360币支付"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("/internal/mobile_pay.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				SdkServer.Reply error = state.checkOrder(call);
				if (error != null) {
					return error;
				}
				String bank = String.valueOf(call.param("bank_code"));
				if (!bank.equals("zfb") && !bank.equals("MOBILE_WEIXIN")) {
					return answer(400, "不支持的支付方式");
				}
				Order order = state.addOrder(call);
				JSONObject reply = new JSONObject().put("error_code", 0).put("order_id", order.orderId);
				if (bank.equals("zfb")) {
					return SdkServer.Reply.json(reply.put("code", "success").put("paydata", "out_trade_no=\"" + order.orderId
							+ "\"&subject=\"" + order.productName + "\"&total_fee=\"" + order.amount / 100.0 + "\""));
				}
				JSONObject paydata = new JSONObject().put("bank_trade_code", "W" + order.orderId)
						.put("inner_trade_code", order.orderId).put("channel_type", state.weixinChannel);
				if (state.weixinChannel.equals("HEEPAY_WEIXIN_WAP")) {
					paydata.put("url", server.url() + "/pay/weixin_wap?order_id=" + order.orderId);
				}
				return SdkServer.Reply.json(reply.put("code", "S").put("paydata", paydata.toString()));
			}
		});
		server.route("/recharge/create_order.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				SdkServer.Reply error = state.checkOrder(call);
				if (error != null) {
					return error;
				}
				QcoinRoutes qcoin = QcoinRoutes.of(server);
				QcoinRoutes.User payer = qcoin.users.get(call.param("access_token"));
				long amount = Long.parseLong(call.param("amount"));
				JSONObject switches;
				synchronized (SupportRoutes.class) {
					switches = SupportRoutes.switches.get(call.param("user_id"));
				}
				boolean password = switches != null && switches.optInt("pay_pwd_switch") == 0 && switches.optInt("qcoin_pwd_switch") == 1;
				synchronized (qcoin) {
					if (!password && payer.balance < amount) {
						return answer(4009006, "360币余额不足");
					}
					QcoinRoutes.Order order = qcoin.addOrder(payer, amount, call.param("product_name"));
					JSONObject reply = new JSONObject().put("error_code", 0).put("order_id", order.orderId);
					if (password) {
						return SdkServer.Reply.json(reply.put("record", new JSONObject().put("token", order.token).put("seckey", order.seckey)));
					}
					payer.balance -= amount;
					order.paid = true;
					return SdkServer.Reply.json(reply.put("code", "success")
							.put("paydata", new JSONObject().put("order_id", order.orderId).put("balance", payer.balance).toString()));
				}
			}
		});
		server.route("/internal/pay_types.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				if (!state.signed(call)) {
					return answer(400, "签名错误");
				}
				return SdkServer.Reply.json(new JSONObject().put("error_code", 0).put("last_modified", state.lastModified)
						.put("recharge", new JSONObject().put("options", new JSONArray().put("10").put("50").put("100")))
						.put("records", new JSONArray(new ArrayList<JSONObject>(state.payTypes))));
			}
		});
		server.route("/internal/bind_cards.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				User user = state.cardUser(call);
				if (user == null) {
					return SdkServer.Reply.json(new JSONObject().put("status", 1).put("message", "登录已失效,请重新登录"));
				}
				user.scenes.add(call.param("scene"));
				return SdkServer.Reply.json(new JSONObject().put("status", 0).put("cards", new JSONArray(user.cards)));
			}
		});
		server.route("/internal/credit_query.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				User user = state.cardUser(call);
				if (user == null) {
					return SdkServer.Reply.json(new JSONObject().put("status", 1).put("message", "登录已失效,请重新登录"));
				}
				user.reasons.add(call.param("reason"));
				JSONObject reply = new JSONObject().put("status", 0);
				synchronized (user) {
					if (user.creditPending > 0) {
						user.creditPending--;
						return SdkServer.Reply.json(reply.put("code", 11).put("message", "银行处理中"));
					}
					for (JSONObject card : user.cards) {
						if (card.optInt("available", 1) == 1) {
							return SdkServer.Reply.json(reply.put("code", 0).put("message", "可以支付"));
						}
					}
				}
				return SdkServer.Reply.json(reply.put("code", 22).put("bind_required", 1).put("message", "请重新绑定银行卡"));
			}
		});
		addPayScreenRoutes(server, state);
	}

	private static void addPayScreenRoutes(final SdkServer server, final PayRoutes state) {
		server.route("/internal/coupons.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				User user = state.tokenUser(call);
				return user == null ? answer(4010201, "登录已失效,请重新登录")
						: SdkServer.Reply.json(new JSONObject().put("error_code", 0).put("coupons", new JSONArray(new ArrayList<JSONObject>(user.coupons))));
			}
		});
		server.route("/internal/qcoin_balance.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				QcoinRoutes.User payer = state.tokenUser(call) == null ? null : QcoinRoutes.of(server).users.get(call.param("access_token"));
				return payer == null ? answer(4010201, "登录已失效,请重新登录")
						: SdkServer.Reply.json(new JSONObject().put("error_code", 0).put("balance", payer.balance / 100));
			}
		});
		server.route("/internal/pay_pwd_status.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				if (!state.signed(call)) {
					return answer(400, "签名错误");
				}
				JSONObject switches;
				synchronized (SupportRoutes.class) {
					switches = SupportRoutes.switches.get(call.param("qid"));
				}
				switches = switches == null ? new JSONObject() : switches;
				return SdkServer.Reply.json(new JSONObject().put("error_code", 0).put("has_mobile_pwd", switches.optInt("pay_pwd_switch"))
						.put("has_qcoin_pwd", switches.optInt("qcoin_pwd_switch")));
			}
		});
		server.route("/internal/activity_config.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				return state.tokenUser(call) == null ? answer(4010201, "登录已失效,请重新登录")
						: SdkServer.Reply.json(new JSONObject().put("error_code", 0).put("activity_id", state.activityId)
								.put("ads", new JSONArray(new ArrayList<JSONObject>(state.ads))));
			}
		});
	}
}
