package sdkserver;

import com.zalrelor.uac.android.common.ws.WsApi;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Routes of the Qiku login part: the accounts API's Cooperate.loginByQToken, which takes a Qiku
 * token the Qiku account stand-in issued (WsApi) to the 360 account bound to it, and issues Q/T.
 */
class QikuRoutes {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void addAll(final SdkServer server) {
		server.route("/api.php?method=Cooperate.loginByQToken", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qtoken = call.param("qtoken");
				WsApi.Grant grant = qtoken == null ? null : WsApi.grantOf(new JSONObject(qtoken).optString("access_token"));
				if (grant == null) {
					return SdkServer.Reply.error(1035, "qtoken invalid");
				}
				JSONObject user = server.users.get(grant.qid);
				if (user == null) {
					return SdkServer.Reply.error(1020, "no 360 account bound");
				}
				String q = "u=" + user.optString("username") + "&qid=" + grant.qid + "&m=" + Long.toHexString(RANDOM.nextLong());
				String t = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
				user.put("Q", q).put("T", t);
				JSONObject reply = new JSONObject().put("qid", grant.qid).put("q", q).put("t", t);
				for (String key : new String[] { "username", "loginemail", "head_pic", "nickname" }) {
					reply.put(key, user.optString(key));
				}
				return SdkServer.Reply.json(new JSONObject().put("errno", 0).put("errmsg", "").put("user", reply));
			}
		});
	}
}
