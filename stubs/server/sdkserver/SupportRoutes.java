package sdkserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Support routes: the quit dialog's content (/9/popup/onexit) and the user's SDK switches
 * (/9/sdk/prefetch). State is reset each time a server starts.
 */
public class SupportRoutes {

	/** Quit items handed out, heaviest first; their pictures are served under /files/quit/. */
	static final List<JSONObject> quitItems = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** The customer-service text of the quit dialog. */
	public static volatile String kefu = "";
	/** Each user's switches by qid (has_show_*, message_*_interval, pay_pwd_switch, qcoin_pwd_switch...). */
	static final Map<String, JSONObject> switches = new HashMap<String, JSONObject>();

	public static void addQuitItem(SdkServer server, String content, String label, String url, int weight,
			byte[] picture, String... notices) throws Exception {
		String path = "/files/quit/" + content + ".png";
		server.files.put(path, picture);
		JSONObject item = new JSONObject().put("content", content).put("label", label).put("url", url)
				.put("weight", weight).put("picture", server.url() + path).put("type", notices.length > 0 ? "notice" : "picture");
		// only notice items carry a notice list
		quitItems.add(notices.length > 0 ? item.put("notice", new JSONArray(notices)) : item);
	}

	public static synchronized void setSwitch(String qid, String name, Object value) throws Exception {
		if (!switches.containsKey(qid)) {
			switches.put(qid, new JSONObject());
		}
		switches.get(qid).put(name, value);
	}

	static void addAll(final SdkServer server) {
		quitItems.clear();
		switches.clear();
		kefu = "";
		server.route("/9/popup/onexit", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				if (call.param("appid") == null || call.key == null) {
					return SdkServer.Reply.error(-1, "missing appid or params");
				}
				List<JSONObject> items = new ArrayList<JSONObject>(quitItems);
				Collections.sort(items, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("weight") - a.optInt("weight");
					}
				});
				JSONObject data = new JSONObject().put("kefu", kefu);
				// no list when there is nothing to show
				return SdkServer.Reply.ok(items.isEmpty() ? data : data.put("onexitList", new JSONArray(items)));
			}
		});
		server.route("/9/sdk/prefetch", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = call.param("qid");
				if (qid == null || qid.length() == 0 || call.param("access_token") == null
						|| call.param("access_token").length() == 0) {
					return SdkServer.Reply.error(4010201, "access_token invalid");
				}
				JSONObject data = new JSONObject().put("qid", qid).put("has_show_message", 1)
						.put("has_show_memory_clear", 1).put("has_show_service", 1).put("has_show_bbs", 1)
						.put("pay_pwd_switch", 0).put("qcoin_pwd_switch", 0).put("pay_pwd_limit_switch", 0);
				synchronized (SupportRoutes.class) {
					JSONObject user = switches.get(qid);
					if (user != null) {
						for (Iterator<String> it = user.keys(); it.hasNext();) {
							String name = it.next();
							data.put(name, user.get(name));
						}
					}
				}
				return SdkServer.Reply.ok(data);
			}
		});
	}
}
