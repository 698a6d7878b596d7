/*
 * Sends every server call of the app as a form POST to one address. Each public method packs its
 * arguments as name/value pairs, and post adds them after the act name that picks the server
 * operation. The one static client then sends the request and later calls the caller's handler
 * with the reply. Instances hold no fields, so callers simply make a fresh one per call. The
 * address is looked up at each request, so a system property set before a call redirects that
 * call.
 */
package cn.dorlatec.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 接口请求：每个接口以参数 act 区分，提交到 MyApiURL.MY_HTTP_HOME，结果交给调用者的 handler
 * 
 */
public class MyHttpAPIControl {

	/**
	 * The library keeps a request's connection in one context that all requests share, so two
	 * requests at once could use each other's; each request gets its own context over it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// Wrapping the passed context in a new BasicHttpContext gives this request its own
			// attribute store. That store still reads through to the shared context, but
			// attributes set while the request runs land in the wrapper and not in the shared one.
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * Returns a new object each time; with no fields, any instance works the same as another.
	 */
	public static MyHttpAPIControl newInstance() {
		return new MyHttpAPIControl();
	}

	/** The system property dorlatec.api.home, read at each request, points the app at another server. */
	private static String getHome() {
		// Falls back to MyApiURL.MY_HTTP_HOME when the property is unset.
		return System.getProperty("dorlatec.api.home", MyApiURL.MY_HTTP_HOME);
	}

	/** keyValues: the request's parameter names and values, in pairs. */
	private void post(Context context, String act, AsyncHttpResponseHandler handler, String... keyValues) {
		// A fresh RequestParams per call keeps the parameters of one request from carrying into
		// another.
		RequestParams params = new RequestParams();
		// act names the server operation; the rest of the form comes from keyValues.
		params.put("act", act);
		// Steps two at a time: keyValues[i] is a name and keyValues[i + 1] its value. For example
		// ("mobile", m, "pwd", p) gives mobile=m and pwd=p. keyValues must have an even length;
		// with an odd count the last i + 1 is past the end and the read throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// Returns at once; the handler's callbacks run later, when the reply or the error arrives.
		// context may be null, and every caller here except getSplashInfo passes null.
		client.post(context, getHome(), params, handler);
	}

	/** 获取地区，学校，院系，班级，角色，认证状态等列表 **/
	public void getMetaInfo(String metaName, String metaId, String ownerId, String userauth, AsyncHttpResponseHandler handler) {
		// Every public method below follows this pattern. The first string is the act name, then
		// come name/value pairs. The method returns before the reply arrives, and the handler
		// receives it.
		post(null, "getMetaInfo", handler, "metaname", metaName, "metaid", metaId, "ownerid", ownerId, "userauth", userauth);
	}

	/** 手机登录 **/
	public void loginByPhone(String mobile, String pwd, AsyncHttpResponseHandler handler) {
		post(null, "loginByPhone", handler, "mobile", mobile, "pwd", pwd);
	}

	/** 账号或邮箱登录 **/
	public void loginByMail(String account, String pwd, AsyncHttpResponseHandler handler) {
		post(null, "loginByMail", handler, "account", account, "pwd", pwd);
	}

	/** 手机账号绑定第三方 openid **/
	public void bindPhone(String mobile, String openid, String pwd, AsyncHttpResponseHandler handler) {
		post(null, "bindPhone", handler, "mobile", mobile, "openid", openid, "pwd", pwd);
	}

	/** 账号或邮箱绑定第三方 openid **/
	public void bindMail(String account, String openid, String pwd, AsyncHttpResponseHandler handler) {
		post(null, "bindMail", handler, "account", account, "openid", openid, "pwd", pwd);
	}

	/** 手机号是否已注册 **/
	public void checkPhoneNo(String mobile, AsyncHttpResponseHandler handler) {
		post(null, "checkPhoneNo", handler, "mobile", mobile);
	}

	/** 获取短信验证码 **/
	public void getCode(String mobile, AsyncHttpResponseHandler handler) {
		post(null, "getCode", handler, "mobile", mobile);
	}

	/** 手机注册 **/
	public void registPhone(String mobile, String code, String pwd, AsyncHttpResponseHandler handler) {
		post(null, "registPhone", handler, "mobile", mobile, "code", code, "pwd", pwd);
	}

	/** 通过手机验证码重设密码 **/
	public void findPhonePwd(String mobile, String code, String pwd, AsyncHttpResponseHandler handler) {
		post(null, "findPhonePwd", handler, "mobile", mobile, "code", code, "pwd", pwd);
	}

	/** 绑定或修改手机号 **/
	public void changePhone(String mobile, String code, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changePhone", handler, "mobile", mobile, "code", code, "userauth", userauth);
	}

	/** 验证密码 **/
	public void checkPwd(String pwd, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "checkPwd", handler, "pwd", pwd, "userauth", userauth);
	}

	/** 修改密码 **/
	public void changePwd(String pwd, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changePwd", handler, "pwd", pwd, "userauth", userauth);
	}

	/** 通过邮箱找回密码 **/
	public void findMailPwd(String mail, AsyncHttpResponseHandler handler) {
		post(null, "findMailPwd", handler, "email", mail);
	}

	/** 修改姓名 **/
	public void changeName(String name, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changeName", handler, "username", name, "userauth", userauth);
	}

	/** 修改昵称 **/
	public void changeNickName(String name, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changeNickName", handler, "nickname", name, "userauth", userauth);
	}

	/** 修改性别 **/
	public void changeGender(String sex, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changeGender", handler, "sex", sex, "userauth", userauth);
	}

	/** 修改居住地 **/
	public void changeLocation(int provinceid, int cityid, String userauth, AsyncHttpResponseHandler handler) {
		// Integer ids become decimal strings, since every form value here is a string; for
		// example, provinceid 11 is sent as "11".
		post(null, "changeLocation", handler, "provinceid", String.valueOf(provinceid), "cityid", String.valueOf(cityid), "userauth", userauth);
	}

	/** 修改学校 **/
	public void changeSchool(int univid, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changeSchool", handler, "univid", String.valueOf(univid), "userauth", userauth);
	}

	/** 修改院系 **/
	public void changeDept(int deptid, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changeDept", handler, "deptid", String.valueOf(deptid), "userauth", userauth);
	}

	/** 修改班级 **/
	public void changeClass(int classid, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changeClass", handler, "classid", String.valueOf(classid), "userauth", userauth);
	}

	/** 修改入学年份 **/
	public void changeYear(String gradeyear, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changeYear", handler, "gradeyear", gradeyear, "userauth", userauth);
	}

	/** 修改角色 **/
	public void changeType(int usertype, String userauth, AsyncHttpResponseHandler handler) {
		post(null, "changeType", handler, "usertype", String.valueOf(usertype), "userauth", userauth);
	}

	/** 意见反馈 **/
	public void feedBack(String userauth, String content, String email, String version, String osversion, AsyncHttpResponseHandler handler) {
		post(null, "feedBack", handler, "userauth", userauth, "content", content, "email", email, "version", version, "osversion", osversion);
	}

	/** 发表评论，followid 为回复的评论ID **/
	public void commit(String userauth, String topicid, String followid, String content, int anonymous, AsyncHttpResponseHandler handler) {
		// anonymous is sent as its decimal text, so 1 goes as "1"; followid and the other strings
		// pass through as given.
		post(null, "commit", handler, "userauth", userauth, "topicid", topicid, "followid", followid, "content", content, "anonymous", String.valueOf(anonymous));
	}

	/** 支持评论 **/
	public void support(String userauth, String commentid, AsyncHttpResponseHandler handler) {
		post(null, "support", handler, "userauth", userauth, "commentid", commentid);
	}

	/** 获取最新版本信息 **/
	public void getSplashInfo(Context context, AsyncHttpResponseHandler handler) {
		// The only call that hands the caller's context to the client; it sends no parameter
		// besides act.
		post(context, "getSplashInfo", handler);
	}
}
