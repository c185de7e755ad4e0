package sdkserver;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Routes of the 360 login part, on the server's users table (by qid; the password kept as its md5,
 * as LoginRequest sends it): the accounts API (UserIntf.login, asking a captcha after three failures;
 * UserIntf.getCaptcha; CommonAccount.getAccountInfo; UserIntf.modifyUserName; CommonAccount.delAccountBind),
 * which know the caller by its Q/T cookie; the game center's /11/user/login, which issues the access
 * token; and the game server's /user/me, which answers the user behind an access token.
 */
public class LoginRoutes {

	private static final Map<SdkServer, LoginRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<SdkServer, LoginRoutes>());
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Seven-segment digits (bits a..g) the captcha image is drawn with. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private static final int[][] RECTS = { { 2, 0, 8, 2 }, { 10, 2, 2, 8 }, { 10, 12, 2, 8 }, { 2, 20, 8, 2 },
			{ 0, 12, 2, 8 }, { 0, 2, 2, 8 }, { 2, 10, 8, 2 } };

	/** Captcha codes issued and not used yet, by sc. */
	public final Map<String, String> captchas = new ConcurrentHashMap<String, String>();

	public static LoginRoutes of(SdkServer server) {
		return STATES.get(server);
	}

	/** Adds a 360 account and issues its Q/T. */
	public static JSONObject addUser(SdkServer server, String qid, String username, String password) throws Exception {
		JSONObject user = new JSONObject().put("qid", qid).put("username", username).put("nickname", username + "昵称")
				.put("head_pic", "http://127.0.0.1/" + qid + ".png").put("loginemail", "").put("password", Md5Util.md5(password));
		server.users.put(qid, user);
		return issueQT(user);
	}

	private static String hex() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	private static JSONObject issueQT(JSONObject user) throws Exception {
		return user.put("Q", "u=" + user.optString("username") + "&qid=" + user.optString("qid") + "&m=" + hex()).put("T", hex() + hex());
	}

	static JSONObject find(SdkServer server, String key, String value) {
		for (JSONObject user : server.users.values()) {
			if (value != null && value.length() > 0 && value.equals(user.optString(key))) {
				return user;
			}
		}
		return null;
	}

	/** The user whose Q and T the call's cookie carries. */
	static JSONObject caller(SdkServer server, SdkServer.Call call) {
		String q = null, t = null;
		for (String part : (call.cookie == null ? "" : call.cookie).split(";")) {
			part = part.trim();
			q = part.startsWith("Q=") ? part.substring(2) : q;
			t = part.startsWith("T=") ? part.substring(2) : t;
		}
		JSONObject user = find(server, "Q", q);
		return user != null && user.optString("T").equals(t) ? user : null;
	}

	static SdkServer.Reply loggedOut() throws Exception {
		return SdkServer.Reply.error(1020, "登录状态已失效，请重新登录");
	}

	private static byte[] png(String code) throws Exception {
		BufferedImage image = new BufferedImage(16 * code.length() + 4, 26, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < code.length(); i++) {
			int bits = SEGMENTS[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				for (int x = 0; (bits >> s & 1) != 0 && x < RECTS[s][2]; x++) {
					for (int y = 0; y < RECTS[s][3]; y++) {
						image.setRGB(4 + 16 * i + RECTS[s][0] + x, 2 + RECTS[s][1] + y, 0xFFFFFF);
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private synchronized SdkServer.Reply login(SdkServer server, SdkServer.Call call) throws Exception {
		JSONObject user = find(server, "username", call.param("account"));
		if (user == null) {
			return SdkServer.Reply.error(1003, "帐号不存在");
		}
		int fails = user.optInt("fails");
		if (fails >= 3) {
			String captcha = call.param("captcha");
			if (captcha == null) {
				return SdkServer.Reply.error(5010, "请输入验证码");
			}
			if (!captchas.values().remove(captcha)) {
				return SdkServer.Reply.error(5011, "验证码错误");
			}
		}
		if (!user.optString("password").equals(call.param("password"))) {
			user.put("fails", fails + 1);
			return SdkServer.Reply.error(5009, "登录密码错误，请重新输入");
		}
		issueQT(user.put("fails", 0));
		JSONObject reply = new JSONObject().put("q", user.getString("Q")).put("t", user.getString("T"));
		for (String key : new String[] { "qid", "username", "nickname", "head_pic", "loginemail" }) {
			reply.put(key, user.optString(key));
		}
		return SdkServer.Reply.json(new JSONObject().put("errno", 0).put("errmsg", "").put("user", reply));
	}

	static void addAll(final SdkServer server) {
		final LoginRoutes state = new LoginRoutes();
		STATES.put(server, state);
		server.route("/api.php?method=UserIntf.login", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				return state.login(server, call);
			}
		});
		server.route("/api.php?method=UserIntf.getCaptcha", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String sc = hex(), code = String.valueOf(1000 + RANDOM.nextInt(9000));
				state.captchas.put(sc, code);
				return SdkServer.Reply.json(new JSONObject().put("errno", 0).put("errmsg", "").put("sc", sc)
						.put("captcha", Base64.getEncoder().encodeToString(png(code))));
			}
		});
		server.route("/api.php?method=CommonAccount.getAccountInfo", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = caller(server, call);
				if (user == null || !user.optString("username").equals(call.param("account"))) {
					return loggedOut();
				}
				JSONObject info = new JSONObject().put("secmobile", user.optString("secmobile"));
				for (String key : new String[] { "qid", "username", "nickname", "head_pic" }) {
					info.put(key, user.optString(key));
				}
				return SdkServer.Reply.json(new JSONObject().put("errno", 0).put("errmsg", "").put("user", info));
			}
		});
		server.route("/api.php?method=UserIntf.modifyUserName", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = caller(server, call);
				String name = call.param("username");
				if (user == null) {
					return loggedOut();
				}
				synchronized (state) {
					if (name == null || name.length() == 0 || find(server, "username", name) != null) {
						return SdkServer.Reply.error(1037, "用户名为空或已被占用");
					}
					user.put("username", name);
				}
				return SdkServer.Reply.json(new JSONObject().put("errno", 0).put("errmsg", "").put("username", name));
			}
		});
		server.route("/api.php?method=CommonAccount.delAccountBind", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = caller(server, call);
				if (user == null || !user.optString("qid").equals(call.param("qid"))) {
					return loggedOut();
				}
				if (!"2".equals(call.param("type")) || !user.optString("secmobile", "-").equals(call.param("account"))) {
					return SdkServer.Reply.error(1040, "该帐号未绑定");
				}
				user.remove("secmobile");
				return SdkServer.Reply.json(new JSONObject().put("errno", 0).put("errmsg", ""));
			}
		});
		// Game center login: the 360 account by its Q/T cookie, or an access token issued before.
		server.route("/11/user/login", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = call.param("access_token") != null ? find(server, "access_token", call.param("access_token"))
						: caller(server, call);
				if (user == null || call.param("appid") == null) {
					return SdkServer.Reply.error(4010201, "登录状态已失效，请重新登录");
				}
				String token = call.param("access_token") != null ? call.param("access_token") : "at" + hex();
				user.put("access_token", token);
				SocialRoutes social = SocialRoutes.of(server);
				synchronized (social) {
					social.tokens.put(token, user.getString("qid"));
				}
				return SdkServer.Reply.ok(new JSONObject().put("access_token", token).put("expires_in", "36000")
						.put("accessinfo", new JSONObject().put("user_me", me(user))));
			}
		});
		// The game's own server: the user behind an access token (QihooUserInfoTask).
		server.route("/user/me", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = find(server, "access_token", call.param("access_token"));
				return SdkServer.Reply.json(user != null ? me(user) : new JSONObject().put("error_code", 4010201).put("error", "invalid access_token"));
			}
		});
	}

	private static JSONObject me(JSONObject user) throws Exception {
		return new JSONObject().put("id", user.getString("qid")).put("name", user.optString("username"))
				.put("nick", user.optString("nickname")).put("avatar", user.optString("head_pic")).put("sex", "").put("area", "");
	}
}
