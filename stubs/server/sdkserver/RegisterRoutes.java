package sdkserver;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Routes of register, real-name and activation, on the server's users table: the accounts API
 * (CommonAccount.sendSmsCode / checkMobileSmsReg / register (1 e-mail, 2 mobile with the SMS code, 4 user
 * name) / checkSmsOpRes (the BDSJ binding SMS) / modifyAccountPwd / sendActiveEmail, UserIntf.modifyNickName)
 * and the game center's /10/user/chkinvitecode, /10/user/betainfo and /10/user/realname (by access token).
 */
public class RegisterRoutes {

	private static final Map<SdkServer, RegisterRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<SdkServer, RegisterRoutes>());
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[] TAKEN = { "", "该邮箱已被注册", "该手机号已注册", "", "该用户名已被注册" };
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private final AtomicLong nextQid = new AtomicLong(300000001L);
	/** SMS codes issued (sendSmsCode), by mobile. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** Up-line SMS received (receiveSms), by randCode: {sender, sign}. */
	public final Map<String, String[]> upSms = new ConcurrentHashMap<String, String[]>();
	/** Unused invite (activation) codes. */
	public final Set<String> inviteCodes = Collections.synchronizedSet(new HashSet<String>());
	/** Activation e-mails sent: "account destUrl". */
	public final List<String> emails = new CopyOnWriteArrayList<String>();
	/** What /10/user/betainfo answers: the page giving codes and its type. */
	public volatile String betaLink = "", betaType = "";

	public static RegisterRoutes of(SdkServer server) {
		return STATES.get(server);
	}

	/** An up-line SMS reaching the server: "BDSJ##randCode##sign" from the sender's number. */
	public void receiveSms(String sender, String text) {
		String[] parts = text.split("##");
		if (parts.length == 3 && "BDSJ".equals(parts[0])) {
			upSms.put(parts[1], new String[] { sender, parts[2] });
		}
	}

	private static JSONObject reply() throws Exception {
		return new JSONObject().put("errno", 0).put("errmsg", "");
	}

	private static boolean validIdNumber(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private synchronized SdkServer.Reply register(SdkServer server, SdkServer.Call call) throws Exception {
		String type = String.valueOf(call.param("type")), account = call.param("account");
		String name = call.param("userName") != null ? call.param("userName") : account;
		if (!type.matches("[124]") || account == null || account.length() == 0) {
			return SdkServer.Reply.error(1001, "注册参数错误");
		}
		if ("1".equals(type) && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || "2".equals(type) && !account.matches("1\\d{10}")) {
			return SdkServer.Reply.error(1002, "帐号格式错误");
		}
		if (LoginRoutes.find(server, "username", name) != null || LoginRoutes.find(server, "loginemail", account) != null
				|| LoginRoutes.find(server, "secmobile", account) != null) {
			return SdkServer.Reply.error(1037, TAKEN[Integer.parseInt(type)]);
		}
		if ("2".equals(type) && (call.param("smscode") == null || !smsCodes.remove(account, call.param("smscode")))) {
			return SdkServer.Reply.error(1351, "短信验证码错误");
		}
		JSONObject user = LoginRoutes.addUser(server, String.valueOf(nextQid.getAndIncrement()), name, "")
				.put("password", call.param("password"));
		user.put("loginemail", "1".equals(type) ? account : "").put("email_active", !"1".equals(call.param("is_need_active")));
		if ("2".equals(type)) {
			user.put("secmobile", account);
		}
		JSONObject info = new JSONObject().put("q", user.getString("Q")).put("t", user.getString("T"));
		for (String key : new String[] { "qid", "username", "nickname", "head_pic", "loginemail" }) {
			info.put(key, user.optString(key));
		}
		return SdkServer.Reply.json(reply().put("user", info));
	}

	static void addAll(final SdkServer server) {
		final RegisterRoutes state = new RegisterRoutes();
		STATES.put(server, state);
		server.route("/api.php?method=CommonAccount.sendSmsCode", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String mobile = call.param("account");
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					return SdkServer.Reply.error(1002, "手机号格式错误");
				}
				boolean taken = LoginRoutes.find(server, "secmobile", mobile) != null || LoginRoutes.find(server, "username", mobile) != null;
				if ("1".equals(call.param("condition")) && taken) {
					return SdkServer.Reply.error(1037, TAKEN[2]);
				}
				if ("2".equals(call.param("condition")) && !taken) {
					return SdkServer.Reply.error(1003, "该手机号未注册");
				}
				state.smsCodes.put(mobile, String.valueOf(100000 + RANDOM.nextInt(900000)));
				return SdkServer.Reply.json(reply());
			}
		});
		server.route("/api.php?method=CommonAccount.checkMobileSmsReg", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				return state.smsCodes.containsValue(String.valueOf(call.param("randCode"))) ? SdkServer.Reply.json(reply())
						: SdkServer.Reply.error(1351, "短信验证码错误");
			}
		});
		server.route("/api.php?method=CommonAccount.register", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				return state.register(server, call);
			}
		});
		// Binding the phone by up-line SMS: 1020302 until the SMS with that randCode has come.
		server.route("/api.php?method=CommonAccount.checkSmsOpRes", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = LoginRoutes.caller(server, call);
				if (user == null) {
					return LoginRoutes.loggedOut();
				}
				String[] sms = state.upSms.get(String.valueOf(call.param("randCode")));
				if (!"BDSJ".equals(call.param("op")) || sms == null) {
					return SdkServer.Reply.error(1020302, "短信尚未到达");
				}
				if (!UrlSigner.sign(call.param("from")).equals(sms[1])) {
					return SdkServer.Reply.error(1020303, "短信签名错误");
				}
				state.upSms.remove(call.param("randCode"));
				user.put("secmobile", sms[0]);
				return SdkServer.Reply.json(reply().put("mobile", sms[0]));
			}
		});
		server.route("/api.php?method=CommonAccount.modifyAccountPwd", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = LoginRoutes.find(server, "username", call.param("account"));
				if (user == null) {
					return SdkServer.Reply.error(1003, "帐号不存在");
				}
				if (!user.optString("password").equals(call.param("oldpwd"))) {
					return SdkServer.Reply.error(5009, "原密码错误");
				}
				user.put("password", call.param("newpwd"));
				return SdkServer.Reply.json(reply());
			}
		});
		server.route("/api.php?method=UserIntf.modifyNickName", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = LoginRoutes.caller(server, call);
				String nickname = call.param("nickname");
				if (user == null) {
					return LoginRoutes.loggedOut();
				}
				if (nickname == null || nickname.trim().length() == 0) {
					return SdkServer.Reply.error(1038, "昵称不能为空");
				}
				user.put("nickname", nickname);
				return SdkServer.Reply.json(reply().put("nickname", nickname));
			}
		});
		server.route("/api.php?method=CommonAccount.sendActiveEmail", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = LoginRoutes.find(server, "loginemail", call.param("account"));
				if (user == null) {
					return SdkServer.Reply.error(1003, "该邮箱未注册");
				}
				if (user.optBoolean("email_active")) {
					return SdkServer.Reply.error(1040, "帐号已经激活");
				}
				state.emails.add(call.param("account") + " " + call.param("destUrl"));
				return SdkServer.Reply.json(reply());
			}
		});
		// Game center (by access token): activation by invite code, beta info, real-name.
		server.route("/10/user/chkinvitecode", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = LoginRoutes.find(server, "access_token", call.param("access_token"));
				if (user == null) {
					return SdkServer.Reply.error(4010201, "登录状态已失效，请重新登录");
				}
				String code = call.param("invitecode");
				if (!user.optBoolean("activated") && code != null && state.inviteCodes.remove(code)) {
					user.put("activated", true);
				}
				JSONObject data = new JSONObject().put("result", user.optBoolean("activated") ? 1 : 0);
				return SdkServer.Reply.ok(code != null && data.getInt("result") == 0 ? data.put("errmsg", "激活码无效或已被使用") : data);
			}
		});
		server.route("/10/user/betainfo", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				return SdkServer.Reply.ok(new JSONObject().put("info", new JSONObject().put("dlglink", state.betaLink).put("dlgtype", state.betaType)));
			}
		});
		server.route("/10/user/realname", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				JSONObject user = LoginRoutes.find(server, "access_token", call.param("access_token"));
				String name = call.param("realname");
				if (user == null) {
					return SdkServer.Reply.error(4010201, "登录状态已失效，请重新登录");
				}
				if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
					return SdkServer.Reply.error(4010301, "请输入真实姓名");
				}
				if (!validIdNumber(call.param("idcard"))) {
					return SdkServer.Reply.error(4010302, "身份证号码格式错误");
				}
				user.put("realname", name).put("idcard", call.param("idcard"));
				return SdkServer.Reply.ok(new JSONObject().put("qid", user.getString("qid")));
			}
		});
	}
}
