package sdkserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Share routes: the share info of a slot (/9/share/getinfo) and the Weibo post (/9/share/weibo).
 * State is reset each time a server starts.
 */
public class ShareRoutes {

	/** Share info by "slotType:id": url, title, desc. */
	static final Map<String, JSONObject> infos = new ConcurrentHashMap<String, JSONObject>();
	/** Weibo posts accepted: qid, weibo_content, weibo_content_pic. */
	public static final List<JSONObject> weiboPosts = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Users whose Weibo account is bound to another account (status 1001). */
	public static final Set<String> weiboBoundElsewhere = Collections.synchronizedSet(new HashSet<String>());

	public static void addInfo(String slotType, String id, String url, String title, String desc) throws Exception {
		infos.put(slotType + ":" + id, new JSONObject().put("url", url).put("title", title).put("desc", desc));
	}

	static void addAll(final SdkServer server) {
		infos.clear();
		weiboPosts.clear();
		weiboBoundElsewhere.clear();
		server.route("/9/share/getinfo", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject info = infos.get(call.param("slot_type") + ":" + call.param("id"));
				if (call.param("appid") == null || info == null) {
					return SdkServer.Reply.error(1, "no share info");
				}
				JSONObject item = new JSONObject(info.toString()).put("way", "default");
				return SdkServer.Reply.ok(new JSONObject().put("urllist", new JSONArray().put(item)));
			}
		});
		server.route("/9/share/weibo", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = call.param("qid");
				String token = call.param("access_token");
				if (qid == null || token == null || token.length() == 0) {
					return SdkServer.Reply.error(4010201, "access_token invalid");
				}
				String content = call.param("weibo_content");
				String pic = call.param("weibo_content_pic");
				byte[] picture = pic == null ? null : server.files.get(URI.create(pic).getPath());
				String status = "1";
				if (content == null || content.trim().length() == 0) {
					status = "-1";
				} else if (pic != null && !pic.toLowerCase().matches(".*\\.(jpg|jpeg|gif|png)")) {
					status = "-3";
				} else if (picture != null && picture.length > 5 * 1024 * 1024) {
					status = "-2";
				} else if (weiboBoundElsewhere.contains(qid)) {
					status = "1001";
				} else {
					weiboPosts.add(new JSONObject().put("qid", qid).put("weibo_content", content).put("weibo_content_pic", pic));
				}
				return SdkServer.Reply.ok(new JSONObject().put("status", status).put("statusmsg", "1".equals(status) ? "ok" : "status " + status));
			}
		});
	}
}
