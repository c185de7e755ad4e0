package sdkserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * System messages per user with read state (msg/get_list.json, msg/mark.json, msg/get_latest.json),
 * the app notice (mobile/get_app_notice.json) and the competition bulletins the activity popup links to
 * (competition/bulletin/list.json, detail.json?id=). Replies are the bodies the SDK reads
 * ({"error_code":0,...}). State is reset each time a server starts.
 */
public class MessageRoutes {

	static final int PAGE = 10;
	private static int lastId;
	/** Messages by user id, oldest first. */
	static final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();
	static final List<JSONObject> notices = new ArrayList<JSONObject>();
	static final List<JSONObject> bulletins = new ArrayList<JSONObject>();

	public static synchronized String addMessage(String userId, String title, String content) throws Exception {
		if (!messages.containsKey(userId)) {
			messages.put(userId, new ArrayList<JSONObject>());
		}
		String id = String.valueOf(++lastId);
		messages.get(userId).add(new JSONObject().put("id", id).put("title", title).put("content", content)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("is_read", 0));
		return id;
	}

	public static synchronized boolean isRead(String userId, String id) {
		for (JSONObject msg : messages.get(userId)) {
			if (msg.optString("id").equals(id)) {
				return msg.optInt("is_read") == 1;
			}
		}
		return false;
	}

	public static synchronized String addNotice(String title, String content) throws Exception {
		String id = String.valueOf(++lastId);
		notices.add(new JSONObject().put("id", id).put("title", title).put("content", content));
		return id;
	}

	/** Adds a bulletin; its address (2073) is server.url() + "/competition/bulletin/detail.json?id=" + id. */
	public static synchronized String addBulletin(String title, String content) throws Exception {
		String id = String.valueOf(++lastId);
		bulletins.add(new JSONObject().put("id", id).put("title", title).put("content", content));
		return id;
	}

	private static SdkServer.Reply body(int code, Object... pairs) throws Exception {
		JSONObject json = new JSONObject().put("error_code", code);
		for (int i = 0; i < pairs.length; i += 2) {
			json.put((String) pairs[i], pairs[i + 1]);
		}
		return SdkServer.Reply.json(json);
	}

	/** The user's messages, newest first, that the call may see; null when the call is not signed for a user. */
	private static List<JSONObject> newestFirst(SdkServer.Call call) {
		if (call.param("app_key") == null || call.param("sign") == null || call.param("user_id") == null) {
			return null;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<JSONObject> all = messages.get(call.param("user_id"));
		for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
			list.add(all.get(i));
		}
		return list;
	}

	static void addAll(final SdkServer server) {
		synchronized (MessageRoutes.class) {
			lastId = 0;
			messages.clear();
			notices.clear();
			bulletins.clear();
		}
		server.route("/msg/get_list.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				synchronized (MessageRoutes.class) {
					List<JSONObject> list = newestFirst(call);
					if (list == null || call.param("dir") == null) {
						return body(4010201, "error", "missing user_id, dir or sign");
					}
					long last = Long.parseLong(call.param("last_id"));
					boolean older = "1".equals(call.param("dir"));
					JSONArray page = new JSONArray();
					int left = 0;
					for (JSONObject msg : list) {
						long id = msg.getLong("id");
						if (last == 0 || (older ? id < last : id > last)) {
							if (page.length() < PAGE) {
								page.put(msg);
							} else {
								left++;
							}
						}
					}
					return body(0, "msgs", page, "more", left > 0 ? 1 : 0);
				}
			}
		});
		server.route("/msg/mark.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				synchronized (MessageRoutes.class) {
					List<JSONObject> list = newestFirst(call);
					if (list == null || call.param("msg_ids") == null) {
						return body(4010201, "error", "missing user_id, msg_ids or sign");
					}
					List<String> ids = Arrays.asList(call.param("msg_ids").split(","));
					for (JSONObject msg : list) {
						if (ids.contains(msg.getString("id"))) {
							msg.put("is_read", 1);
						}
					}
					return body(0);
				}
			}
		});
		server.route("/msg/get_latest.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				synchronized (MessageRoutes.class) {
					List<JSONObject> list = newestFirst(call);
					if (list == null) {
						return body(4010201, "error", "missing user_id or sign");
					}
					return body(0, "msgs", new JSONArray(list.subList(0, Math.min(PAGE, list.size()))),
							"new_cnts", new JSONObject().put("customer_service", 0));
				}
			}
		});
		server.route("/mobile/get_app_notice.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				synchronized (MessageRoutes.class) {
					if (call.param("app_key") == null || call.param("sign") == null) {
						return body(1, "error", "missing app_key or sign");
					}
					JSONObject latest = notices.isEmpty() ? null : notices.get(notices.size() - 1);
					// the notice the client has shown already (ex_notice_id) is not sent again
					if (latest == null || latest.getString("id").equals(call.param("ex_notice_id"))) {
						return body(0);
					}
					return body(0, "notice", latest);
				}
			}
		});
		server.route("/competition/bulletin/", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				synchronized (MessageRoutes.class) {
					String detail = server.url() + "/competition/bulletin/detail.json?id=";
					JSONArray list = new JSONArray();
					for (JSONObject bulletin : bulletins) {
						if (bulletin.getString("id").equals(call.param("id"))) {
							return body(0, "bulletin", bulletin);
						}
						list.put(new JSONObject().put("id", bulletin.get("id")).put("title", bulletin.get("title"))
								.put("url", detail + bulletin.get("id")));
					}
					return call.param("id") != null ? body(1, "error", "no such bulletin") : body(0, "bulletins", list);
				}
			}
		});
	}
}
