// Stand-in for the app's backend: accounts (SMS codes, register, login, third-party bind,
// passwords, profile, avatar) and the WeChat access-token address.
package stubserver;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Api;
import stubserver.StubServer.Call;
import stubserver.Store.Fail;
import stubserver.Store.Sms;
import stubserver.Store.User;

final class AccountApi {

	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final long RESEND_MS = 60_000, VALID_MS = 10 * 60_000;
	private static final String V2 = StubServer.API + "/api/v2/auth/";

	static void register(Map<String, Api> r) {
		r.put(V2 + "smscode", AccountApi::smscode);
		r.put(V2 + "register", AccountApi::register);
		r.put(V2 + "login", AccountApi::login);
		r.put(V2 + "binduser", AccountApi::bindUser);
		r.put(V2 + "changepass", AccountApi::changePassword);
		r.put("/user/findpass.php", AccountApi::findPassword);
		r.put(V2 + "get_user_info", c -> {
			User u = c.user("user_id");
			return new JSONObject().put("uname", u.phone).put("nickname", u.nickname).put("head", u.head);
		});
		r.put(V2 + "change_user_info", c -> {
			User u = c.user("user_id");
			if (c.str("nickname").trim().isEmpty()) throw new Fail(400, "昵称不能为空");
			u.nickname = c.str("nickname").trim();
			return new JSONObject();
		});
		r.put(V2 + "change_user_cover", AccountApi::changeCover);
	}

	static JSONObject result(int result) throws JSONException {
		return new JSONObject().put("result", result);
	}

	/** result 0 sent, 1 asked again within 60 s, 2 phone refused (format; registered for 1; unknown for 2). */
	private static JSONObject smscode(Call c) throws JSONException {
		String phone = c.str("phone");
		int reason = c.num("reason");
		if (!c.str("checkstr").equals(Store.md5(Store.md5("phone+" + phone + "+reason" + reason)))) {
			throw new Fail(400, "校验串错误");
		}
		if (reason < 1 || reason > 3) throw new Fail(400, "验证码用途错误");
		User u = c.s.byPhone(phone);
		if (!PHONE.matcher(phone).matches() || reason == 1 && u != null || reason == 2 && u == null) {
			return result(2);
		}
		String key = phone + "#" + reason;
		Sms last = c.s.sms.get(key);
		long now = Store.now();
		if (last != null && now - last.time < RESEND_MS) return result(1);
		Sms sms = new Sms();
		sms.code = String.format("%06d", Store.RANDOM.nextInt(1_000_000));
		sms.time = now;
		c.s.sms.put(key, sms);
		System.out.println("SMS to " + phone + ": " + sms.code);
		StubServer.publishSms(phone, sms.code);
		return result(0);
	}

	/** True (and the code used up) when code is the one sent to phone for reason in the last 10 minutes. */
	private static boolean checkCode(Call c, String phone, int reason, String code) {
		Sms sms = c.s.sms.get(phone + "#" + reason);
		if (sms == null || !sms.code.equals(code) || Store.now() - sms.time > VALID_MS) return false;
		c.s.sms.remove(phone + "#" + reason);
		return true;
	}

	/** The password as LoginRequest sends it: len_info random chars, MD5 (lower-case hex), len_info random chars. */
	private static boolean saltedMatches(String salted, int lenInfo, String stored) {
		return stored != null && lenInfo > 0 && salted.length() == 2 * lenInfo + 32
				&& salted.substring(lenInfo, lenInfo + 32).equals(Store.md5(stored));
	}

	private static JSONObject loggedIn(Call c, User u) throws JSONException {
		return result(0).put("userid", u.id).put("token", c.s.newToken(u));
	}

	/** result 1 registered already, 2 wrong code, 3 bad phone. */
	private static JSONObject register(Call c) throws JSONException {
		String phone = c.str("phone");
		if (!PHONE.matcher(phone).matches()) return result(3);
		if (c.s.byPhone(phone) != null) return result(1);
		if (c.str("password").isEmpty()) throw new Fail(400, "密码不能为空");
		if (!checkCode(c, phone, 1, c.str("verify"))) return result(2);
		return loggedIn(c, c.s.newUser(phone, c.str("password"), c.str("nickname").trim()));
	}

	/** Type 0 phone + salted password (result 1 wrong password, 2 no such user); 1/2/3 by openid (unknown: userid "0"). */
	private static JSONObject login(Call c) throws JSONException {
		int type = c.num("type");
		if (type == 0) {
			User u = c.s.byPhone(c.str("loginname"));
			if (u == null) return result(2);
			if (!saltedMatches(c.str("password"), c.num("len_info"), u.password)) return result(1);
			return loggedIn(c, u);
		}
		String openid = c.str("openid");
		if (type > 3 || type < 0 || openid.isEmpty()) return result(3);
		User u = c.s.byOpenid(type, openid);
		return u == null ? result(0).put("userid", "0").put("token", "") : loggedIn(c, u);
	}

	/** Binds a third-party id to a phone (a new user if the phone is unknown). result 1 wrong code, 2 phone used. */
	private static JSONObject bindUser(Call c) throws JSONException {
		int type = c.num("utype");
		String openid = c.str("openstr"), phone = c.str("mobile");
		if (type < 1 || type > 3 || openid.isEmpty()) throw new Fail(400, "第三方账号信息错误");
		if (!checkCode(c, phone, 3, c.str("smscode"))) return result(1);
		User u = c.s.byPhone(phone), bound = c.s.byOpenid(type, openid);
		if (bound != null && bound != u) throw new Fail(400, "该第三方账号已绑定其他手机号");
		if (u == null) {
			u = c.s.newUser(phone, null, "");
		} else if (u.openids.containsKey(type) && !openid.equals(u.openids.get(type))) {
			return result(2);
		}
		u.openids.put(type, openid);
		return loggedIn(c, u);
	}

	/** result 1 = wrong old password. */
	private static JSONObject changePassword(Call c) throws JSONException {
		User u = c.user("userid");
		if (!saltedMatches(c.str("password"), c.num("len_info"), u.password)) return result(1);
		if (c.str("newpass").isEmpty()) throw new Fail(400, "新密码不能为空");
		u.password = c.str("newpass");
		return result(0);
	}

	/** findpass.php: result 1 wrong code, 2 no such user. */
	private static JSONObject findPassword(Call c) throws JSONException {
		String phone = c.str("phone");
		User u = c.s.byPhone(phone);
		if (u == null) return result(2);
		if (c.str("passwd").isEmpty()) throw new Fail(400, "新密码不能为空");
		if (!checkCode(c, phone, 2, c.str("yzm"))) return result(1);
		u.password = c.str("passwd");
		return result(0);
	}

	/** Stores the Base64 JPEG and serves it back from /files/avatar/<userid>_<n>.jpg. */
	private static JSONObject changeCover(Call c) throws JSONException {
		User u = c.user("userid");
		byte[] jpeg = Store.unb64Bytes(c.str("img"));
		if (jpeg == null || jpeg.length == 0) throw new Fail(400, "图片数据错误");
		String path = "/files/avatar/" + u.id + "_" + (++u.avatars) + ".jpg";
		c.s.avatars.put(path, jpeg);
		u.head = c.s.base + path;
		return new JSONObject().put("imageurl", u.head);
	}

	/** GET /sns/oauth2/access_token?appid&secret&code&grant_type: the openid is "wx_" + code. */
	static JSONObject weixinToken(Map<String, String> query) throws JSONException {
		String code = query.getOrDefault("code", "");
		if (code.isEmpty() || !"authorization_code".equals(query.get("grant_type"))) {
			return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
		}
		return new JSONObject().put("access_token", Store.md5("at:" + code)).put("expires_in", 7200)
				.put("refresh_token", Store.md5("rt:" + code)).put("openid", "wx_" + code).put("scope", "snsapi_userinfo");
	}
}
