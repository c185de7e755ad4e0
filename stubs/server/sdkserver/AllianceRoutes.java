package sdkserver;

import java.util.Base64;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The 360kan group API of the alliance SDK (AssistTask): group.assistv2 answers the assist data the
 * server keeps for the name in "n" (Base64 of its UTF-8 bytes, as NetUtils.encode writes it), as
 * {"errno":0,"data":{"data":{...}}}; an unknown name gets errno 404 and no data.
 */
public class AllianceRoutes {

	private static final Map<SdkServer, Map<String, JSONObject>> ASSISTS = new WeakHashMap<SdkServer, Map<String, JSONObject>>();

	/** The assist data a server keeps, by name. */
	public static Map<String, JSONObject> assists(SdkServer server) {
		synchronized (ASSISTS) {
			Map<String, JSONObject> assists = ASSISTS.get(server);
			if (assists == null) {
				assists = new ConcurrentHashMap<String, JSONObject>();
				ASSISTS.put(server, assists);
			}
			return assists;
		}
	}

	static void addAll(final SdkServer server) {
		server.route("/group/", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				if (!"group.assistv2".equals(call.param("method")) || call.param("n") == null) {
					return SdkServer.Reply.error(1, "unknown method or no name");
				}
				String name = new String(Base64.getDecoder().decode(call.param("n")), "UTF-8");
				JSONObject assist = assists(server).get(name);
				if (assist == null) {
					return SdkServer.Reply.error(404, "no assist data for " + name);
				}
				return SdkServer.Reply.ok(new JSONObject().put("data", assist));
			}
		});
	}
}
