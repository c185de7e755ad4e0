package sdkserver;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The routes of the server stand-in, by path. Each later part adds its own here.
 */
class Routes {

	static void addAll(final SdkServer server) {
		AllianceRoutes.addAll(server);
		GameUnionRoutes.addAll(server);
		LoginRoutes.addAll(server);
		RegisterRoutes.addAll(server);
		GoldStoreRoutes.addAll(server);
		QcoinRoutes.addAll(server);
		PayRoutes.addAll(server);
		QikuRoutes.addAll(server);
		ShareRoutes.addAll(server);
		SupportRoutes.addAll(server);
		MessageRoutes.addAll(server);
		WukongRoutes.addAll(server);
		SuspendRoutes.addAll(server);
		// Login API failure report (LoginStatUtils.sendApiErrorStat).
		server.route("/gamecenter/failedreport", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				if (call.param("errcode") == null || call.param("api") == null) {
					return SdkServer.Reply.error(1, "missing errcode or api");
				}
				Map<String, String> report = new LinkedHashMap<String, String>(call.params);
				if (!report.containsKey("content")) {
					report.put("content", "");
				}
				server.reports.add(report);
				return SdkServer.Reply.ok(new JSONObject().put("count", server.reports.size()));
			}
		});
		SocialRoutes.addAll(server);
		// Files and images (downloads).
		server.route("/files/", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				byte[] data = server.files.get(call.path);
				if (data == null) {
					return SdkServer.Reply.bytes(404, "text/plain", "not found".getBytes("UTF-8"));
				}
				return SdkServer.Reply.bytes(200, call.path.endsWith(".png") ? "image/png" : "application/octet-stream", data);
			}
		});
	}
}
