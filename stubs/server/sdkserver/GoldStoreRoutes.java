package sdkserver;

import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gold store's routes (/9/gold/user, gifts, gift, exchange, log, earn; support.goldstore): the
 * user's gold, the gifts on offer, one gift, exchange (gold deducted; a code for a virtual gift, the
 * delivery address required for a physical one), the user's exchange log and the ways to earn gold.
 * State per server: users by access token, gifts by id, the earn-gold list.
 */
public class GoldStoreRoutes {

	public static class User {
		public long gold;
		/** Exchanges, oldest first: gift_id, gift_name, gift_type, price, gift_code, address. */
		public final List<JSONObject> log = new ArrayList<JSONObject>();
	}

	private static final Map<SdkServer, GoldStoreRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<SdkServer, GoldStoreRoutes>());

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, JSONObject> gifts = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> earnWays = new ArrayList<JSONObject>();

	public static GoldStoreRoutes of(SdkServer server) {
		return STATES.get(server);
	}

	public synchronized User addUser(String accessToken, long gold) {
		User user = new User();
		user.gold = gold;
		users.put(accessToken, user);
		return user;
	}

	/** Adds a gift (type GiftInfo.TYPE_VIRTUAL or TYPE_PHYSICAL); its id. */
	public synchronized String addGift(String name, int type, long price, String icon, String desc) throws Exception {
		String id = String.valueOf(1001 + gifts.size());
		gifts.put(id, new JSONObject().put("gift_id", id).put("gift_name", name).put("gift_type", type)
				.put("gift_icon", icon).put("price", price).put("desc", desc));
		return id;
	}

	public synchronized void addEarnWay(String name, long gold, String desc) throws Exception {
		earnWays.add(new JSONObject().put("name", name).put("gold", gold).put("desc", desc));
	}

	static void addAll(final SdkServer server) {
		final GoldStoreRoutes state = new GoldStoreRoutes();
		STATES.put(server, state);
		server.route("/9/gold/", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				return state.handle(call.path.substring("/9/gold/".length()), call);
			}
		});
	}

	private synchronized SdkServer.Reply handle(String api, SdkServer.Call call) throws Exception {
		String token = call.param("access_token");
		User user = token == null ? null : users.get(token);
		if (user == null) {
			return SdkServer.Reply.error(4010201, "登录已失效，请重新登录");
		}
		if ("user".equals(api)) {
			return SdkServer.Reply.ok(new JSONObject().put("gold", user.gold));
		} else if ("gifts".equals(api)) {
			return SdkServer.Reply.ok(new JSONObject().put("list", new JSONArray(gifts.values())));
		} else if ("earn".equals(api)) {
			return SdkServer.Reply.ok(new JSONObject().put("list", new JSONArray(earnWays)));
		} else if ("log".equals(api)) {
			List<JSONObject> log = new ArrayList<JSONObject>(user.log);
			Collections.reverse(log);
			return SdkServer.Reply.ok(new JSONObject().put("list", new JSONArray(log)));
		}
		JSONObject gift = gifts.get(call.param("gift_id"));
		if (gift == null) {
			return SdkServer.Reply.error(4001, "礼品不存在");
		} else if ("gift".equals(api)) {
			return SdkServer.Reply.ok(gift);
		} else if (!"exchange".equals(api)) {
			return SdkServer.Reply.bytes(404, "text/plain", "no route".getBytes("UTF-8"));
		}
		long price = gift.getLong("price");
		if (user.gold < price) {
			return SdkServer.Reply.error(4002, "金币不足，还差" + (price - user.gold) + "金币");
		}
		boolean physical = gift.getInt("gift_type") == GiftInfo.TYPE_PHYSICAL;
		String address = call.param("name") + " " + call.param("phone") + " " + call.param("address");
		if (physical && (empty(call.param("name")) || empty(call.param("phone")) || empty(call.param("address")))) {
			return SdkServer.Reply.error(4003, "请填写完整的收货地址");
		}
		user.gold -= price;
		JSONObject entry = new JSONObject().put("gift_id", gift.get("gift_id")).put("gift_name", gift.get("gift_name"))
				.put("gift_type", gift.get("gift_type")).put("price", price).put("address", physical ? address : "")
				.put("gift_code", physical ? "" : UUID.randomUUID().toString().substring(0, 8).toUpperCase());
		user.log.add(entry);
		return SdkServer.Reply.ok(new JSONObject(entry.toString()).put("gold", user.gold));
	}

	private static boolean empty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
