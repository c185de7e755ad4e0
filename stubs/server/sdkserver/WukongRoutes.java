package sdkserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wukong (live video) API of the server stand-in: cloud config, banners, live lists, rooms and
 * their streams (served here under /live/), follows, host profiles, reports, chat (auth for the
 * message socket, MiopServer, and sending), gifts and the viewer's peach and coin balance.
 * The viewer is the user whose token the call carries (WukongRoutes.of(server).addUser); an unknown
 * token is answered errno 4001, no token is a guest. Recharge (2089): the amount list, orders paid
 * through Alipay or Weixin (pending until markPaid, which adds their peaches and coins). Replies are {"errno","errmsg","data"} (the SDK's
 * HTTP layer puts them under "content"); calls are logged in "calls".
 */
public class WukongRoutes {

	public static class User {
		public String qid, token, nickname;
		public int peach, coins;
	}

	public static class Host {
		public String qid, name, avatar = "", notice = "";
		public boolean vip;
		public final Set<String> followers = Collections.synchronizedSet(new HashSet<String>());
	}

	public static class Room {
		public String id, name, cate, hostQid;
		public int personNum, views, reloads;
		public boolean live = true, transverse = true;
		/** false: the stream server answers 404 while the room is live. */
		public boolean streamUp = true;
	}

	public static class Gift {
		public int id, num;
		public String name, type = "1", price = "";
	}

	/** A recharge item: money is charged, amount is the card's price label. */
	public static class Amount {
		public String orderNo, money, amount, flag = "";
		public int peach, coins;
	}

	public static class Order {
		public String tradeNo, payType;
		public User user;
		public Amount amount;
		public boolean paid;
	}

	private static final Map<SdkServer, WukongRoutes> BY_SERVER = new ConcurrentHashMap<SdkServer, WukongRoutes>();

	public static WukongRoutes of(SdkServer server) {
		return BY_SERVER.get(server);
	}

	private final SdkServer server;
	/** Cloud config: s1..s3, share, cate, img_zip (time is added on each call). */
	public final JSONObject config = new JSONObject();
	public final List<JSONObject> banners = new ArrayList<JSONObject>();
	/** Categories by ename (cname); "hot" lists every room. */
	public final Map<String, String> categories = new LinkedHashMap<String, String>();
	public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	public final Map<String, Host> hosts = new ConcurrentHashMap<String, Host>();
	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	public final List<Gift> gifts = new ArrayList<Gift>();
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** Reports ("reporter>uid") and gifts sent ("qid:giftid@roomid"). */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> sentGifts = Collections.synchronizedList(new ArrayList<String>());
	public final List<Amount> amounts = new ArrayList<Amount>();
	public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
	private MiopServer socket;

	private WukongRoutes(SdkServer server) {
		this.server = server;
	}

	public User addUser(String qid, String token, String nickname, int peach, int coins) {
		User user = new User();
		user.qid = qid;
		user.token = token;
		user.nickname = nickname;
		user.peach = peach;
		user.coins = coins;
		users.put(token, user);
		return user;
	}

	public Host addHost(String qid, String name, String avatar, String notice) {
		Host host = new Host();
		host.qid = qid;
		host.name = name;
		host.avatar = avatar;
		host.notice = notice;
		hosts.put(qid, host);
		return host;
	}

	public Room addRoom(String id, String cate, String name, String hostQid, int personNum) {
		Room room = new Room();
		room.id = id;
		room.cate = cate;
		room.name = name;
		room.hostQid = hostQid;
		room.personNum = personNum;
		synchronized (rooms) {
			rooms.put(id, room);
		}
		return room;
	}

	public Gift addGift(int id, String name, int num, String price) {
		Gift gift = new Gift();
		gift.id = id;
		gift.name = name;
		gift.num = num;
		gift.price = price;
		gifts.add(gift);
		return gift;
	}

	public Amount addAmount(String orderNo, String money, String amount, int peach, int coins, String flag) {
		Amount item = new Amount();
		item.orderNo = orderNo;
		item.money = money;
		item.amount = amount;
		item.peach = peach;
		item.coins = coins;
		item.flag = flag;
		amounts.add(item);
		return item;
	}

	/** The pay channel's notice: the order is paid and its peaches and coins go to its user. */
	public void markPaid(String tradeNo) {
		Order order = orders.get(tradeNo);
		synchronized (order.user) {
			if (!order.paid) {
				order.paid = true;
				order.user.peach += order.amount.peach;
				order.user.coins += order.amount.coins;
			}
		}
	}

	/** The room's message socket, started on first use. */
	public synchronized MiopServer socket() throws java.io.IOException {
		if (socket == null) {
			socket = new MiopServer();
		}
		return socket;
	}

	/** Another viewer's chat message pushed to the room. */
	public void say(String roomId, String qid, String nickname, String text) throws Exception {
		socket().push("room_" + roomId, new JSONObject().put("type", 1)
				.put("sender", new JSONObject().put("qid", qid).put("nickname", nickname)).put("content", text).toString());
	}

	private interface Handler {
		/** user is null for a guest. */
		Object handle(SdkServer.Call call, User user) throws Exception;
	}

	/** A failed call: its content errno and errmsg. */
	private static class Failure {
		final int errno;
		final String errmsg;

		Failure(int errno, String errmsg) {
			this.errno = errno;
			this.errmsg = errmsg;
		}
	}

	private void route(String path, final boolean needsUser, final Handler handler) {
		server.route(path, new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				calls.add(call.path + "?" + call.params);
				String token = call.param("token");
				User user = token == null || token.length() == 0 ? null : users.get(token);
				if (token != null && token.length() > 0 && (user == null || !user.qid.equals(call.param("qid")))) {
					return SdkServer.Reply.error(4001, "登录已失效");
				}
				Object data = needsUser && user == null ? new Failure(4001, "请先登录") : handler.handle(call, user);
				if (data instanceof Failure) {
					return SdkServer.Reply.error(((Failure) data).errno, ((Failure) data).errmsg);
				}
				return SdkServer.Reply.ok(data);
			}
		});
	}

	private List<Room> roomsOf(String cate) {
		List<Room> list = new ArrayList<Room>();
		synchronized (rooms) {
			for (Room room : rooms.values()) {
				if (room.live && ("hot".equals(cate) || room.cate.equals(cate))) {
					list.add(room);
				}
			}
		}
		Collections.sort(list, new Comparator<Room>() {
			@Override
			public int compare(Room a, Room b) {
				return b.personNum - a.personNum;
			}
		});
		return list;
	}

	private JSONObject item(Room room) throws Exception {
		Host host = hosts.get(room.hostQid);
		return new JSONObject().put("id", room.id).put("name", room.name).put("hostid", room.hostQid)
				.put("person_num", String.valueOf(room.personNum)).put("room_key", "key_" + room.id)
				.put("stream_status", room.live ? "1" : "0")
				.put("pictures", new JSONObject().put("img", server.url() + "/files/wukong/thumb.png"))
				.put("userinfo", new JSONObject().put("qid", room.hostQid).put("avatar", host.avatar)
						.put("nickname", host.name).put("sex", "1"));
	}

	private JSONArray items(List<Room> list) throws Exception {
		JSONArray array = new JSONArray();
		for (Room room : list) {
			array.put(item(room));
		}
		return array;
	}

	private Object streams(SdkServer.Call call, JSONObject into) throws Exception {
		Room room = rooms.get(call.param("roomid"));
		if (room == null) {
			return new Failure(404, "房间不存在");
		}
		String url = room.live ? server.url() + "/live/" + room.id + ".m3u8" : "";
		return into.put("status", room.live ? "2" : "0").put("stream_url", url).put("stream_url_hls", url)
				.put("stream_url_flv", "").put("direction", room.transverse ? "transverse" : "vertical");
	}

	private void push(Room room, User user, JSONObject message) throws Exception {
		socket().push("room_" + room.id, message.put("sender", new JSONObject().put("qid", user.qid)
				.put("nickname", user.nickname)).toString());
	}

	private Object sendGift(SdkServer.Call call, User user, boolean withPeach) throws Exception {
		Room room = rooms.get(call.param("roomid"));
		Gift gift = null;
		for (Gift g : gifts) {
			gift = String.valueOf(g.id).equals(call.param("giftid")) ? g : gift;
		}
		if (room == null || gift == null) {
			return new Failure(404, "礼物或房间不存在");
		}
		synchronized (user) {
			int cost = withPeach ? Integer.parseInt(gift.price) : Integer.parseInt(call.param("num"));
			if ((withPeach ? user.peach : user.coins) < cost) {
				return new Failure(1, "余额不足");
			}
			if (withPeach) {
				user.peach -= cost;
			} else {
				user.coins -= cost;
			}
		}
		sentGifts.add(user.qid + ":" + gift.id + "@" + room.id);
		push(room, user, new JSONObject().put("type", 206).put("gift", new JSONObject().put("name", gift.name).put("num", 1)));
		return new JSONObject();
	}

	static void addAll(final SdkServer server) {
		final WukongRoutes wk = new WukongRoutes(server);
		BY_SERVER.put(server, wk);
		wk.route("/sdk/config/get", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				return new JSONObject(wk.config.toString()).put("time", System.currentTimeMillis() / 1000);
			}
		});
		wk.route("/sdk/slide/list", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				return new JSONObject().put("slides", new JSONArray(wk.banners));
			}
		});
		wk.route("/sdk/live/multicate", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				JSONArray data = new JSONArray();
				for (Map.Entry<String, String> cate : wk.categories.entrySet()) {
					List<Room> list = wk.roomsOf(cate.getKey());
					data.put(new JSONObject().put("items", wk.items(list.subList(0, Math.min(4, list.size()))))
							.put("type", new JSONObject().put("ename", cate.getKey()).put("cname", cate.getValue())
									.put("max_live_num", 4).put("small_img", "")));
				}
				return data;
			}
		});
		Handler list = new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				String cate = call.path.endsWith("/cate") ? call.param("cate") : "hot";
				if (!wk.categories.containsKey(cate)) {
					return new Failure(404, "分类不存在");
				}
				List<Room> all = wk.roomsOf(cate);
				int size = Integer.parseInt(call.param("size"));
				int from = Math.min(all.size(), (Integer.parseInt(call.param("page")) - 1) * size);
				int to = Math.min(all.size(), from + size);
				return new JSONObject().put("type", new JSONObject().put("ename", cate).put("cname", wk.categories.get(cate)))
						.put("has_more", to < all.size() ? "1" : "0").put("items", wk.items(all.subList(from, to)));
			}
		};
		wk.route("/sdk/live/list", false, list);
		wk.route("/sdk/live/cate", false, list);
		wk.route("/room/info/get", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				JSONObject video = new JSONObject();
				Object streams = wk.streams(call, video);
				if (streams instanceof Failure) {
					return streams;
				}
				Room room = wk.rooms.get(call.param("roomid"));
				Host host = wk.hosts.get(room.hostQid);
				video.put("name", room.name).put("room_key", "key_" + room.id).put("sign", "").put("ts", 0);
				return new JSONObject().put("info", new JSONObject().put("videoinfo", video)
						.put("hostinfo", new JSONObject().put("qid", host.qid).put("name", host.name).put("avatar", host.avatar))
						.put("roominfo", new JSONObject().put("id", room.id).put("name", room.name).put("cate", room.cate)
								.put("person_num", String.valueOf(room.personNum)).put("fans", String.valueOf(host.followers.size())))
						.put("userinfo", new JSONObject().put("qid", user != null ? user.qid : "")
								.put("is_followed", user != null && host.followers.contains(user.qid) ? "1" : "0")));
			}
		});
		wk.route("/room/stream/pull", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				return wk.streams(call, new JSONObject());
			}
		});
		server.route("/live/", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String id = call.path.substring(6).replace(".m3u8", "");
				Room room = wk.rooms.get(id);
				boolean live = room != null && room.live && room.streamUp;
				return SdkServer.Reply.bytes(live ? 200 : 404, "application/vnd.apple.mpegurl",
						(live ? "#EXTM3U\n#EXT-X-TARGETDURATION:2\n" : "not live").getBytes("UTF-8"));
			}
		});
		wk.route("/room/view/report", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				Room room = wk.rooms.get(call.param("roomid"));
				if (room == null) {
					return new Failure(404, "房间不存在");
				}
				if ("1".equals(call.param("reload"))) {
					room.reloads++;
				} else {
					room.views++;
				}
				return new JSONObject();
			}
		});
		wk.route("/chat/auth/get", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				String sign = UUID.randomUUID().toString();
				wk.socket().signs.add(sign);
				return new JSONObject().put("host", "127.0.0.1").put("port", wk.socket().port())
						.put("user", user != null ? user.qid : "guest").put("domain", "room_" + call.param("roomid"))
						.put("ts", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign)
						.put("authtype", user != null ? "1" : "0");
			}
		});
		wk.route("/chat/msg/send", true, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				Room room = wk.rooms.get(call.param("roomid"));
				String text = call.param("content");
				if (room == null || text == null || text.trim().length() == 0) {
					return new Failure(2, "消息无效");
				}
				wk.push(room, user, new JSONObject().put("type", 1).put("content", text));
				return new JSONObject();
			}
		});
		Handler follow = new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				Host host = wk.hosts.get(call.param("uid"));
				if (host == null) {
					return new Failure(404, "主播不存在");
				}
				if (call.path.endsWith("/add")) {
					host.followers.add(user.qid);
				} else {
					host.followers.remove(user.qid);
				}
				return new JSONObject();
			}
		};
		wk.route("/user/follow/add", true, follow);
		wk.route("/user/follow/del", true, follow);
		wk.route("/user/profile/get", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				Host host = wk.hosts.get(call.param("uid"));
				if (host == null) {
					return new Failure(404, "主播不存在");
				}
				return new JSONObject().put("qid", host.qid).put("nickname", host.name).put("avatar", host.avatar)
						.put("notice", host.notice).put("is_vip", host.vip ? 1 : 0).put("fans", String.valueOf(host.followers.size()))
						.put("is_followed", user != null && host.followers.contains(user.qid) ? 1 : 0);
			}
		});
		wk.route("/user/report/add", true, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				if (!wk.hosts.containsKey(call.param("uid"))) {
					return new Failure(404, "主播不存在");
				}
				wk.reports.add(user.qid + ">" + call.param("uid"));
				return new JSONObject();
			}
		});
		wk.route("/pay/Charge/list", false, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				JSONArray data = new JSONArray();
				for (Gift gift : wk.gifts) {
					data.put(new JSONObject().put("giftid", gift.id).put("name", gift.name).put("num", gift.num)
							.put("type", gift.type).put("price", gift.price));
				}
				return data;
			}
		});
		wk.route("/user/profile/getpeach", true, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				return new JSONObject().put("peach", user.peach).put("coins", String.valueOf(user.coins));
			}
		});
		wk.route("/pay/Charge/send", true, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				return wk.sendGift(call, user, true);
			}
		});
		wk.route("/gift/send/beach", true, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				return wk.sendGift(call, user, false);
			}
		});

		// recharge (2089)
		wk.route("/pay/recharge/list", true, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				JSONArray list = new JSONArray();
				for (Amount item : wk.amounts) {
					list.put(new JSONObject().put("order_no", item.orderNo).put("money", item.money).put("amount", item.amount)
							.put("peach", item.peach).put("coin", item.coins).put("flag", item.flag));
				}
				return new JSONObject().put("list", list);
			}
		});
		wk.route("/pay/order/create", true, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				Order order = new Order();
				for (Amount item : wk.amounts) {
					order.amount = item.orderNo.equals(call.param("body")) && item.money.equals(call.param("fee")) ? item : order.amount;
				}
				order.payType = call.param("paytype");
				if (order.amount == null || !"zfb".equals(order.payType) && !"weixin".equals(order.payType)) {
					return new Failure(2, "充值项或支付方式有误");
				}
				order.user = user;
				synchronized (wk.orders) {
					order.tradeNo = "WK" + (1001 + wk.orders.size());
					wk.orders.put(order.tradeNo, order);
				}
				JSONObject data = new JSONObject().put("trade_no", order.tradeNo);
				if ("zfb".equals(order.payType)) {
					return data.put("pay_info", new JSONObject().put("status", "success").put("order_string", "out_trade_no=\""
							+ order.tradeNo + "\"&subject=\"" + order.amount.peach + "个桃子\"&total_fee=\"" + order.amount.money + "\""));
				}
				return data.put("pay_data", new JSONObject().put("result_code", "S").put("transid", "T" + order.tradeNo)
						.put("extra", "").put("channel", "IPAY_WEIXIN"));
			}
		});
		wk.route("/pay/order/status", true, new Handler() {
			@Override
			public Object handle(SdkServer.Call call, User user) throws Exception {
				Order order = wk.orders.get(call.param("trade_no"));
				if (order == null || order.user != user) {
					return new Failure(404, "订单不存在");
				}
				return new JSONObject().put("status", order.paid ? "1" : "0").put("msg", order.paid ? "充值成功" : "处理中");
			}
		});
	}
}
