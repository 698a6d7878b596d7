/*
 * Stand-in for the app's API server and avatar upload server, which can't be had here.
 * A small working replacement written from the app's own calls (cn.dorlatec.api.MyHttpAPIControl
 * and UserInfoActivity.FileUploadTask): it keeps accounts, codes, profiles, feedback and comments
 * in memory, seeded from stubs/api-data.txt, and answers each call with {state, message, data}.
 * It prints the SMS codes and mails that the real server would send. JDK only.
 *
 * Run: java stubs/apistub/ApiServer.java [port] [data file]
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer {

    private final HttpServer server;
    /** Meta entries: list name, id, owner id, name. */
    private final List<String[]> meta = new ArrayList<>();
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<String, Map<String, Object>> auths = new HashMap<>();
    /** The last code sent to each number. */
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private String[] version;
    private final Path logoDir;
    private final SecureRandom random = new SecureRandom();

    public ApiServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("META")) {
                meta.add(new String[] {f[1], f[2], f[3], f[4]});
            } else if (f[0].equals("USER")) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("userid", Integer.parseInt(f[1]));
                u.put("loginname", f[2]);
                u.put("mobile", f[3]);
                u.put("email", f[4]);
                u.put("password", f[5]);
                u.put("nickname", f[6]);
                u.put("certflag", Integer.parseInt(f[7]));
                users.add(u);
            } else if (f[0].equals("VERSION")) {
                version = new String[] {f[1], f[2], f[3]};
            }
        }
        logoDir = Files.createTempDirectory("apistub-logo");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The code that the stand-in's SMS gateway last sent to the number. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/logo/")) {
            Path file = logoDir.resolve(path.substring(6)).normalize();
            if (file.startsWith(logoDir) && Files.isRegularFile(file)) {
                send(ex, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
            return;
        }
        Object reply;
        if (path.endsWith("appUploadUserLogo.action")) {
            reply = upload(ex, body);
        } else {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            try {
                reply = answer(p.getOrDefault("act", ""), p);
            } catch (RuntimeException e) {
                reply = fail("参数错误");
            }
        }
        send(ex, 200, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String act, Map<String, String> p) {
        Map<String, Object> user;
        switch (act) {
        case "getMetaInfo": {
            List<Object> list = new ArrayList<>();
            for (String[] m : meta) {
                if (m[0].equals(p.get("metaname")) && matches(m[1], p.get("metaid")) && matches(m[2], p.get("ownerid"))) {
                    list.add(metaBean(m));
                }
            }
            return ok(list);
        }
        case "loginByPhone":
        case "bindPhone":
            return login(find("mobile", p.get("mobile")), p, "该手机号未注册", act.startsWith("bind"));
        case "loginByMail":
        case "bindMail": {
            user = find("email", p.get("account"));
            return login(user != null ? user : find("loginname", p.get("account")), p, "账号不存在", act.startsWith("bind"));
        }
        case "checkPhoneNo": {
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("registed", find("mobile", p.get("mobile")) != null);
            state.put("mobile", p.get("mobile"));
            return ok(state);
        }
        case "getCode": {
            String mobile = p.get("mobile");
            if (mobile == null || !mobile.matches("\\d{11}")) {
                return fail("手机号输入有误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            System.out.println("[SMS to " + mobile + "] 您的验证码是 " + code);
            return ok(null);
        }
        case "registPhone": {
            String error = checkCode(p);
            if (error != null) {
                return fail(error);
            }
            if (find("mobile", p.get("mobile")) != null) {
                return fail("手机号已注册");
            }
            if (isEmpty(p.get("pwd"))) {
                return fail("请填写密码");
            }
            user = new LinkedHashMap<>();
            user.put("userid", users.size() + 1);
            user.put("loginname", p.get("mobile"));
            user.put("mobile", p.get("mobile"));
            user.put("password", p.get("pwd"));
            user.put("certflag", 0);
            users.add(user);
            codes.remove(p.get("mobile"));
            return ok(signIn(user));
        }
        case "findPhonePwd": {
            String error = checkCode(p);
            user = find("mobile", p.get("mobile"));
            if (error != null || user == null || isEmpty(p.get("pwd"))) {
                return fail(error != null ? error : user == null ? "该手机号未注册" : "请填写密码");
            }
            user.put("password", p.get("pwd"));
            codes.remove(p.get("mobile"));
            return ok(null);
        }
        case "findMailPwd":
            user = find("email", p.get("email"));
            if (user == null) {
                return fail("该邮箱未注册");
            }
            System.out.println("[MAIL to " + p.get("email") + "] 请点击链接确认修改密码：/resetpwd?user=" + user.get("userid"));
            return ok(null);
        case "getSplashInfo": {
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("version", version[0]);
            app.put("description", version[1]);
            app.put("url", version[2]);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("app", app);
            return ok(data);
        }
        case "feedBack":
        case "commit":
            return post(act, p);
        default:
            break;
        }
        // Every other call acts on the user that its userauth names.
        user = auths.get(p.get("userauth"));
        if (user == null) {
            return fail("请重新登录");
        }
        switch (act) {
        case "checkPwd":
            return user.get("password").equals(p.get("pwd")) ? ok(null) : fail("密码错误");
        case "changePwd":
            if (isEmpty(p.get("pwd"))) {
                return fail("请填写密码");
            }
            user.put("password", p.get("pwd"));
            return ok(null);
        case "changePhone": {
            String error = checkCode(p);
            if (error != null) {
                return fail(error);
            }
            if (find("mobile", p.get("mobile")) != null) {
                return fail("手机号已注册");
            }
            user.put("mobile", p.get("mobile"));
            codes.remove(p.get("mobile"));
            return ok(null);
        }
        case "changeName":
            return set(user, "username", p.get("username"));
        case "changeNickName":
            return set(user, "nickname", p.get("nickname"));
        case "changeGender":
            return set(user, "sex", Integer.valueOf(p.get("sex")));
        case "changeYear":
            return set(user, "gradeyear", p.get("gradeyear"));
        case "changeLocation": {
            String[] province = metaEntry("PROVINCE", p.get("provinceid"), null);
            String[] city = metaEntry("CITY", p.get("cityid"), p.get("provinceid"));
            if (province == null || city == null) {
                return fail("请选择地区");
            }
            setMeta(user, "provinceid", "province", province);
            setMeta(user, "cityid", "city", city);
            return ok(null);
        }
        case "changeSchool": {
            String[] school = metaEntry("SCHOOL", p.get("univid"), null);
            if (school == null) {
                return fail("请选择学校");
            }
            setMeta(user, "univid", "univname", school);
            setMeta(user, "deptid", "dept", null);
            setMeta(user, "classid", "classname", null);
            return ok(null);
        }
        case "changeDept": {
            String[] dept = metaEntry("DEPT", p.get("deptid"), String.valueOf(user.get("univid")));
            if (dept == null) {
                return fail("请选择本校院系");
            }
            setMeta(user, "deptid", "dept", dept);
            setMeta(user, "classid", "classname", null);
            return ok(null);
        }
        case "changeClass": {
            String[] cls = metaEntry("CLASS", p.get("classid"), String.valueOf(user.get("deptid")));
            if (cls == null) {
                return fail("请选择本院班级");
            }
            setMeta(user, "classid", "classname", cls);
            return ok(null);
        }
        case "changeType": {
            String[] type = metaEntry("USERTYPE", p.get("usertype"), null);
            if (type == null) {
                return fail("请选择角色");
            }
            setMeta(user, "usertype", "utvlaue", type);
            return ok(null);
        }
        case "support":
            for (Map<String, Object> c : comments) {
                if (String.valueOf(c.get("commentid")).equals(p.get("commentid"))) {
                    c.put("supports", (Integer) c.get("supports") + 1);
                    return ok(null);
                }
            }
            return fail("评论不存在");
        default:
            return fail("未知接口：" + act);
        }
    }

    /** Feedback and comments: a guest sends an empty userauth, an unknown one is refused. */
    private Object post(String act, Map<String, String> p) {
        Map<String, Object> user = auths.get(p.get("userauth"));
        if (user == null && !isEmpty(p.get("userauth"))) {
            return fail("请重新登录");
        }
        if (isEmpty(p.get("content"))) {
            return fail("请填写内容");
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("content", p.get("content"));
        entry.put("createdby", user == null ? 0 : user.get("userid"));
        if (act.equals("feedBack")) {
            entry.put("email", p.get("email"));
            entry.put("version", p.get("version"));
            entry.put("osversion", p.get("osversion"));
            feedbacks.add(entry);
            System.out.println("[feedback] " + entry);
            return ok(null);
        }
        int followid = isEmpty(p.get("followid")) ? 0 : Integer.parseInt(p.get("followid"));
        if (followid != 0 && followid > comments.size()) {
            return fail("评论不存在");
        }
        entry.put("commentid", comments.size() + 1);
        entry.put("topicid", p.get("topicid"));
        entry.put("followid", followid);
        entry.put("nickname", user == null ? "游客" : user.get("nickname"));
        entry.put("anonymous", p.get("anonymous"));
        entry.put("supports", 0);
        entry.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        comments.add(entry);
        return ok(entry);
    }

    /** The avatar upload: multipart fields userauth and logoFile. */
    private Object upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> user = auths.get(fields.get("userauth"));
        if (user == null) {
            return fail("请重新登录");
        }
        BufferedImage image = file == null ? null : ImageIO.read(new java.io.ByteArrayInputStream(file));
        if (image == null) {
            return fail("请上传图片");
        }
        String name = user.get("userid") + "-" + Long.toHexString(random.nextLong());
        Files.write(logoDir.resolve(name + ".png"), file);
        BufferedImage thumb = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        thumb.getGraphics().drawImage(image.getScaledInstance(48, 48, Image.SCALE_SMOOTH), 0, 0, null);
        ImageIO.write(thumb, "png", new File(logoDir.toFile(), name + "_s.png"));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/logo/";
        Map<String, Object> logo = new LinkedHashMap<>();
        logo.put("userlogo_1", base + name + ".png");
        logo.put("userlogo_2", base + name + "_s.png");
        user.put("userlogo", logo.get("userlogo_1"));
        return ok(logo);
    }

    /** Login and bind: the password must match; bind adds the openid to the account. */
    private Object login(Map<String, Object> user, Map<String, String> p, String unknown, boolean bind) {
        if (user == null) {
            return fail(unknown);
        }
        if (!user.get("password").equals(p.get("pwd"))) {
            return fail("密码错误");
        }
        if (bind) {
            if (isEmpty(p.get("openid"))) {
                return fail("缺少openid");
            }
            user.put("openid", p.get("openid"));
        }
        return ok(signIn(user));
    }

    /** Gives the user a fresh userauth and returns what the app may see of the account. */
    private Map<String, Object> signIn(Map<String, Object> user) {
        String auth = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        auths.put(auth, user);
        user.put("userauth", auth);
        user.put("userauth_top", auth);
        Map<String, Object> shown = new LinkedHashMap<>(user);
        shown.remove("password");
        shown.remove("openid");
        return shown;
    }

    private String checkCode(Map<String, String> p) {
        String code = codes.get(p.get("mobile"));
        return code != null && code.equals(p.get("code")) ? null : "验证码错误";
    }

    private Map<String, Object> find(String key, String value) {
        for (Map<String, Object> u : users) {
            if (value != null && value.equals(u.get(key))) {
                return u;
            }
        }
        return null;
    }

    private String[] metaEntry(String list, String id, String owner) {
        for (String[] m : meta) {
            if (m[0].equals(list) && m[1].equals(id) && matches(m[2], owner)) {
                return m;
            }
        }
        return null;
    }

    /** Sets the id and name fields from a meta entry, or clears them for null. */
    private static void setMeta(Map<String, Object> user, String idKey, String nameKey, String[] m) {
        user.put(idKey, m == null ? 0 : Integer.parseInt(m[1]));
        user.put(nameKey, m == null ? "" : m[3]);
    }

    private static Object set(Map<String, Object> user, String key, Object value) {
        if (value == null || value.toString().isEmpty()) {
            return fail("内容不能为空");
        }
        user.put(key, value);
        return ok(null);
    }

    private static Map<String, Object> metaBean(String[] m) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", Integer.parseInt(m[1]));
        bean.put("name", m[3]);
        return bean;
    }

    /** An empty filter matches every value. */
    private static boolean matches(String value, String filter) {
        return isEmpty(filter) || value.equals(filter);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("state", true);
        reply.put("message", "");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("state", false);
        reply.put("message", message);
        return reply;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String toJson(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(e.getKey().toString())).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(item));
            }
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ApiServer server = new ApiServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/api-data.txt"));
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + server.getPort() + "/mobile/index.php");
    }
}
