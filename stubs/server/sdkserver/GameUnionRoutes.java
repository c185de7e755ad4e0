package sdkserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game-union plugin list (GameUnionPluginActivity): the plugins registered for a game package,
 * each offered for the page (furl) that asked for it.
 */
public class GameUnionRoutes {

	/** Plugins by game package name; a test registers them. */
	public static final Map<String, JSONArray> plugins = new ConcurrentHashMap<String, JSONArray>();

	static void addAll(final SdkServer server) {
		plugins.clear();
		server.route("/6/tui/diaoyongqi", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String furl = call.param("furl"), pname = call.param("pname");
				if (furl == null || pname == null) {
					return SdkServer.Reply.error(1, "missing furl or pname");
				}
				JSONArray list = new JSONArray();
				JSONArray registered = plugins.get(pname);
				for (int i = 0; registered != null && i < registered.length(); i++) {
					list.put(new JSONObject(registered.getJSONObject(i).toString()).put("furl", furl));
				}
				return SdkServer.Reply.ok(new JSONObject().put("list", list));
			}
		});
	}
}
