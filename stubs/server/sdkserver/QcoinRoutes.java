package sdkserver;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The 360-coin server's routes (com.zentero.qcoinpay): account by phone, set the mobile pay
 * password, check it and issue a pay token, pay an order from the balance. Its state per server:
 * users by login token (balance in fen, bound mobile, pay password in the keyboard's sec form) and
 * orders by order token (the token/seckey that create_order hands to the client).
 */
public class QcoinRoutes {

	public static class User {
		public long balance;
		public String mobile;
		public String sec;
	}

	public static class Order {
		public String orderId;
		public String token;
		public String seckey;
		public User user;
		public long amount;
		public String productName;
		public String payToken;
		public boolean paid;
	}

	private static final Map<SdkServer, QcoinRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<SdkServer, QcoinRoutes>());

	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	private int nextOrder = 1;

	/** The 360-coin state of a server. */
	public static QcoinRoutes of(SdkServer server) {
		return STATES.get(server);
	}

	public User addUser(String loginToken, long balance) {
		User user = new User();
		user.balance = balance;
		users.put(loginToken, user);
		return user;
	}

	public synchronized Order addOrder(User user, long amount, String productName) {
		Order order = new Order();
		order.orderId = String.valueOf(100000 + nextOrder++);
		order.token = UUID.randomUUID().toString();
		order.seckey = UUID.randomUUID().toString();
		order.user = user;
		order.amount = amount;
		order.productName = productName;
		orders.put(order.token, order);
		return order;
	}

	private User boundTo(String mobile) {
		for (User user : users.values()) {
			if (mobile.equals(user.mobile)) {
				return user;
			}
		}
		return null;
	}

	/** The error of binding mobile to the user of the call's token, or null. */
	private SdkServer.Reply checkMobile(User user, String mobile) throws Exception {
		if (user == null) {
			return SdkServer.Reply.error(4010201, "登录已失效，请重新登录");
		}
		if (mobile == null || !mobile.matches("\\d{11}")) {
			return SdkServer.Reply.error(400, "手机号格式不正确");
		}
		User owner = boundTo(mobile);
		return owner != null && owner != user ? SdkServer.Reply.error(4009001, "该手机号已绑定其他账号") : null;
	}

	private Order order(SdkServer.Call call) {
		Order order = orders.get(String.valueOf(call.param("token")));
		return order != null && order.seckey.equals(call.param("seckey")) ? order : null;
	}

	static void addAll(final SdkServer server) {
		final QcoinRoutes state = new QcoinRoutes();
		STATES.put(server, state);
		server.route("/qcoin/account_by_phone", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String mobile = call.param("mobile");
				synchronized (state) {
					SdkServer.Reply error = state.checkMobile(state.users.get(String.valueOf(call.param("token"))), mobile);
					return error != null ? error
							: SdkServer.Reply.ok(new JSONObject().put("mobile", mobile).put("exist", state.boundTo(mobile) != null));
				}
			}
		});
		server.route("/qcoin/set_mobile_pwd", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				User user = state.users.get(String.valueOf(call.param("token")));
				String mobile = call.param("mobile");
				synchronized (state) {
					SdkServer.Reply error = state.checkMobile(user, mobile);
					if (error != null) {
						return error;
					}
					if (call.param("sec") == null || call.param("sec").length() == 0) {
						return SdkServer.Reply.error(400, "请输入手机支付密码");
					}
					user.mobile = mobile;
					user.sec = call.param("sec");
					return SdkServer.Reply.ok(new JSONObject().put("mobile", mobile));
				}
			}
		});
		server.route("/qcoin/check_mobile_pwd", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				synchronized (state) {
					Order order = state.order(call);
					if (order == null) {
						return SdkServer.Reply.error(4010201, "订单已失效，请重新下单");
					}
					if (order.user.sec == null) {
						return SdkServer.Reply.error(4009002, "未设置手机支付密码");
					}
					if (!order.user.sec.equals(call.param("sec"))) {
						return SdkServer.Reply.error(4009003, "手机支付密码错误，请重新输入");
					}
					order.payToken = UUID.randomUUID().toString();
					return SdkServer.Reply.ok(new JSONObject().put("pay_token", order.payToken));
				}
			}
		});
		server.route("/qcoin/pay", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				synchronized (state) {
					Order order = state.order(call);
					if (order == null) {
						return SdkServer.Reply.error(4010201, "订单已失效，请重新下单");
					}
					if (order.paid) {
						return SdkServer.Reply.error(4009004, "订单已支付");
					}
					if (order.payToken == null || !order.payToken.equals(call.param("pay_token"))) {
						return SdkServer.Reply.error(4009005, "请先验证手机支付密码");
					}
					if (order.user.balance < order.amount) {
						return SdkServer.Reply.error(4009006, "360币余额不足");
					}
					order.user.balance -= order.amount;
					order.paid = true;
					order.payToken = null;
					return SdkServer.Reply.ok(new JSONObject().put("order_id", order.orderId).put("balance", order.user.balance));
				}
			}
		});
	}
}
