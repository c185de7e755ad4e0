package sdkserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Float window routes, on per-server state: the float switch with the wukong menu/remind switches
 * (/10/popup/floatstatus), the BBS url (/10/popup/bbs), the hongbaos with their start times
 * (/10/popup/cominghongbao) and their prizes (/10/popup/fetchhongbao: a voucher, an exchange code or
 * nothing; a user gets a hongbao's prize once), the wukong notices (/10/popup/wukongnotice) and the
 * float-permission guide by phone brand (/10/popup/floatguide). The access token must be one the
 * server's users hold (LoginRoutes); otherwise the hongbao routes answer errno 4001.
 * The personal centre's config (/10/popup/personalconfig): the token holder's header (no user when
 * the token is unknown), the module buttons, the benefits and the skin.
 */
public class SuspendRoutes {

	private static final Map<SdkServer, SuspendRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<SdkServer, SuspendRoutes>());

	public volatile int floatStatus = 1;
	public volatile int wukongMenu;
	public volatile int wukongRemind;
	public volatile String bbsUrl = "";
	/** Hongbaos by paramstr: id, stime, msg, paramstr and the prize (type 0 voucher, 1 exchange code, -1 none; custom_name, value). */
	final Map<String, JSONObject> hongbaos = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** qid + paramstr of the hongbaos fetched. */
	final Set<String> fetched = Collections.synchronizedSet(new HashSet<String>());
	final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Guide texts (uitype, content1, content2) by lower-case phone brand; other brands need no guide. */
	final Map<String, JSONObject> guides = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

	// personal centre (2081)
	final List<JSONObject> modules = Collections.synchronizedList(new ArrayList<JSONObject>());
	final List<JSONObject> benefits = Collections.synchronizedList(new ArrayList<JSONObject>());
	public volatile String skinHorizontal = "";
	public volatile String skinVertical = "";

	/** A module button; functionCode 0 leaves it out (the client then opens 2049 with url). */
	public void addModule(String key, String url, int functionCode) throws Exception {
		JSONObject module = new JSONObject().put("key", key).put("value", url);
		modules.add(functionCode != 0 ? module.put("function_code", functionCode) : module);
	}

	public void addBenefit(String id, String title, String content, String url) throws Exception {
		benefits.add(new JSONObject().put("id", id).put("title", title).put("content", content).put("url", url));
	}

	public static SuspendRoutes of(SdkServer server) {
		return STATES.get(server);
	}

	public void addHongbao(String id, String stime, String msg, int type, String name, String value) throws Exception {
		hongbaos.put("hb" + id, new JSONObject().put("id", id).put("stime", stime).put("msg", msg).put("paramstr", "hb" + id)
				.put("type", type).put("custom_name", name).put("value", value));
	}

	public void addNotice(int id, String img, String stime, String etime) throws Exception {
		notices.add(new JSONObject().put("id", id).put("img", img).put("stime", stime).put("etime", etime));
	}

	public void addGuide(String brand, int uitype, String content1, String content2) throws Exception {
		guides.put(brand.toLowerCase(), new JSONObject().put("uitype", uitype).put("content1", content1).put("content2", content2));
	}

	/** The qid of the user holding the call's access token, or null. */
	private static String qidOf(SdkServer server, SdkServer.Call call) {
		String token = call.param("access_token");
		for (JSONObject user : server.users.values()) {
			if (token != null && token.length() > 0 && token.equals(user.optString("access_token"))) {
				return user.optString("qid");
			}
		}
		return null;
	}

	/** A route that needs the signed params and the appid. */
	private abstract static class Signed implements SdkServer.Route {
		@Override
		public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
			if (call.key == null || call.param("appid") == null) {
				return SdkServer.Reply.error(-1, "missing appid or params");
			}
			return answer(call);
		}

		abstract SdkServer.Reply answer(SdkServer.Call call) throws Exception;
	}

	static void addAll(final SdkServer server) {
		final SuspendRoutes state = new SuspendRoutes();
		STATES.put(server, state);
		addPersonal(server, state);
		server.route("/10/popup/floatstatus", new Signed() {
			@Override
			SdkServer.Reply answer(SdkServer.Call call) throws Exception {
				return SdkServer.Reply.ok(new JSONObject().put("status", state.floatStatus).put("wukong_menu", state.wukongMenu)
						.put("wukong_remind", state.wukongRemind));
			}
		});
		server.route("/10/popup/bbs", new Signed() {
			@Override
			SdkServer.Reply answer(SdkServer.Call call) throws Exception {
				return SdkServer.Reply.ok(new JSONObject().put("bbs", state.bbsUrl));
			}
		});
		server.route("/10/popup/cominghongbao", new Signed() {
			@Override
			SdkServer.Reply answer(SdkServer.Call call) throws Exception {
				String qid = qidOf(server, call);
				if (qid == null) {
					return SdkServer.Reply.error(4001, "登录失效");
				}
				JSONArray result = new JSONArray();
				synchronized (state.hongbaos) {
					for (JSONObject hb : state.hongbaos.values()) {
						if (!state.fetched.contains(qid + hb.getString("paramstr"))) {
							result.put(new JSONObject().put("id", hb.get("id")).put("stime", hb.get("stime")).put("msg", hb.get("msg"))
									.put("paramstr", hb.get("paramstr")));
						}
					}
				}
				return SdkServer.Reply.ok(new JSONObject().put("result", result));
			}
		});
		server.route("/10/popup/fetchhongbao", new Signed() {
			@Override
			SdkServer.Reply answer(SdkServer.Call call) throws Exception {
				String qid = qidOf(server, call);
				if (qid == null) {
					return SdkServer.Reply.error(4001, "登录失效");
				}
				JSONObject hb = state.hongbaos.get(call.param("paramstr"));
				if (hb == null || !state.fetched.add(qid + hb.getString("paramstr"))) {
					return SdkServer.Reply.ok(new JSONObject().put("type", -1));
				}
				return SdkServer.Reply.ok(new JSONObject().put("type", hb.get("type")).put("custom_name", hb.get("custom_name"))
						.put("value", hb.get("value")));
			}
		});
		server.route("/10/popup/wukongnotice", new Signed() {
			@Override
			SdkServer.Reply answer(SdkServer.Call call) throws Exception {
				return SdkServer.Reply.ok(new JSONObject().put("notice", new JSONArray(state.notices)));
			}
		});
		server.route("/10/popup/floatguide", new Signed() {
			@Override
			SdkServer.Reply answer(SdkServer.Call call) throws Exception {
				JSONObject guide = state.guides.get(String.valueOf(call.param("brand")).toLowerCase());
				return SdkServer.Reply.ok(guide != null ? guide : new JSONObject());
			}
		});
	}

	// personal centre (2081)
	private static void addPersonal(final SdkServer server, final SuspendRoutes state) {
		server.route("/10/popup/personalconfig", new Signed() {
			@Override
			SdkServer.Reply answer(SdkServer.Call call) throws Exception {
				JSONObject config = new JSONObject().put("module", new JSONArray(state.modules)).put("benefit", new JSONArray(state.benefits))
						.put("skin_horizontal", state.skinHorizontal).put("skin_vertical", state.skinVertical);
				String qid = qidOf(server, call);
				JSONObject user = qid == null ? null : server.users.get(qid);
				if (user != null) {
					config.put("user", new JSONObject().put("qid", qid).put("nick", user.optString("nickname"))
							.put("avatar", user.optString("head_pic")).put("avatar_large", user.optString("head_pic"))
							.put("vip_level", user.optInt("vip_level")));
				}
				return SdkServer.Reply.ok(config);
			}
		});
	}
}
