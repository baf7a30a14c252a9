// Stand-in for the app's back end: a local HTTP server answering the app's JSON endpoints from the seed data in data.json.
package doctorsee.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Predicate;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Serves the app's JSON endpoints from an HTTP server on a free loopback port and keeps all state
 * in memory: the parsed data.json tree, pending verification codes per phone number, a request log
 * and an id counter. start launches the server only once and returns its base URL. reset reloads
 * the seed data, clears the codes and the log, and sets the counter back to 100. Each request
 * merges its body (a JSON object or form fields) with the URL query, where query keys win, strips
 * trailing slashes from the path, logs the method and path, and passes both to answer under the
 * class lock; answer changes the tree in place. Replies wrap data or a message with code 9999, and
 * errors with code 1001; an unknown path gives status 404. List endpoints keep only the named keys
 * of each record, and page returns ten items per page number, so page 2 gives items 10 through 19.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class StandInServer {
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> codes = new HashMap<>();
    private static String url;
    private static JSONObject db;
    private static int seq;

    public static synchronized String start() {
        if (url == null) {
            try {
                reset();
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", StandInServer::handle);
                // started from a daemon thread, the server's own thread is a daemon too and does not hold the JVM open
                Thread t = new Thread(s::start);
                t.setDaemon(true);
                t.start();
                t.join();
                url = "http://127.0.0.1:" + s.getAddress().getPort();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return url;
    }

    public static synchronized void reset() {
        db = (JSONObject) JSONValue.parse(new InputStreamReader(StandInServer.class.getResourceAsStream("data.json"), UTF_8));
        codes.clear();
        LOG.clear();
        seq = 100;
    }

    public static List<String> log() {
        return LOG;
    }

    private static void handle(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
        if (body.trim().startsWith("{")) {
            ((Map<?, ?>) JSONValue.parse(body)).forEach((k, v) -> q.put("" + k, "" + v));
        } else {
            form(body, q);
        }
        form(x.getRequestURI().getRawQuery(), q);
        String path = x.getRequestURI().getPath().replaceAll("/+$", "");
        LOG.add(x.getRequestMethod() + " " + path);
        Object r;
        synchronized (StandInServer.class) {
            r = answer(path, q);
        }
        int status = r == null ? 404 : 200;
        byte[] b = (r == null ? no("没有这个接口") : r).toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static void form(String s, Map<String, String> q) {
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
            }
        }
    }

    private static Object answer(String path, Map<String, String> q) {
        Map<String, String> p = new HashMap<>(q);
        p.values().removeIf(v -> v.isEmpty() || v.equals("null"));
        for (Object t : list("topics")) {
            ((Map) t).put("comment", ((List) ((Map) t).get("list")).size());
        }
        Map accounts = (Map) db.get("accounts"), a = (Map) accounts.get(p.get("username"));
        String u = p.get("username"), pw = p.get("password"), topicKeys = "id,image,title,browse,intro,comment";
        Map t;
        switch (path) {
        case "/appVersion/getVersion":
            return ok(db.get("version"));
        case "/app/getArea":
            return ok(db.get("areas"));
        case "/app/getDepartment":
            return ok(db.get("departments"));
        case "/app/getDepartments":
            return ok(db.get("sections"));

        case "/appPerson/getCode":
            if ("1".equals(p.get("flag")) == (a != null)) {
                return no(a != null ? "该手机号已注册" : "该手机号未注册");
            }
            String code = String.valueOf(10000 + new Random().nextInt(90000));
            codes.put(u, code);
            SmsGateway.send(u, "code " + code);
            return say("验证码已发送");
        case "/appPerson/register":
            if (u == null || a != null) {
                return no("该手机号已注册或为空");
            }
            if (!codes.remove(u, q.get("code"))) {
                return no("验证码错误");
            }
            accounts.put(u, obj("password", pw, "userid", "" + ++seq));
            return say("注册成功");
        case "/appPerson/checkUser":
            return a == null || !Objects.equals(a.get("password"), pw) ? no("用户名或密码错误") : ok(obj("userid", a.get("userid")));
        case "/appPerson/editPassword":
            if (a == null || pw == null || !pw.equals(p.get("repassword"))) {
                return no("该手机号未注册或两次密码不一致");
            }
            if (!codes.remove(u, q.get("code"))) {
                return no("验证码错误");
            }
            a.put("password", pw);
            return say("密码已重置");
        case "/otherAsk/updatePassword":
            if (a == null || !Objects.equals(a.get("password"), p.get("oldpassword"))) {
                return no("原密码错误");
            }
            if (pw == null || !pw.equals(p.get("repassword"))) {
                return no("两次密码不一致");
            }
            a.put("password", pw);
            return say("密码已修改");

        case "/otherAsk/addAsk":
            t = obj("id", "" + ++seq, "title", q.get("title"), "description", q.get("descript"), "date", now(), "replies", new ArrayList<>());
            for (String k : "sex,age,pid,cid,username,userid,sid,img".split(",")) {
                t.put(k, q.get(k));
            }
            list("questions").add(t);
            return say("提问成功，请等待医生回复");
        case "/appAsk/getMyask":
            String k = p.containsKey("userid") ? "userid" : "sid";
            return ok(obj("list", select("questions", x -> Objects.equals(x.get(k), p.get(k)), "id,title")));
        case "/appAsk/getMycontent":
            t = find("questions", "id", p.get("tid"));
            if (t == null) {
                return no("没有这个提问");
            }
            List l = new ArrayList<>();
            l.add(pick(t, "title,date,description"));
            l.addAll((List) t.get("replies"));
            return ok(obj("list", l));
        case "/appAsk/deleteAsk":
            t = find("questions", "id", p.get("tid"));
            if (t == null || !Objects.equals(t.get("userid"), p.get("userid"))) {
                return no("只能删除自己的提问");
            }
            list("questions").remove(t);
            return say("删除成功");

        case "/appDoctor/getDoctor":
            t = find("doctors", "uid", p.get("doctorid"));
            if (t == null) {
                return no("没有这位医生");
            }
            t.put("hospital", find("hospitals", "uid", t.get("hid")).get("hospital_name"));
            return ok(pick(t, "uid,realname,img,hospital_job,hospital,profile,skill,free_phone"));
        case "/appDoctor/getDoctorList":
            return ok(obj("list", select("doctors", x -> ((List) x.get("cid3")).contains(p.get("cid3")), "uid,img,realname,hospital_job,skill")));
        case "/appDisease/searchDisease":
            return ok(obj("list", select("answers", x -> !p.containsKey("q") || ((String) x.get("title")).contains(p.get("q")), "id,title")));
        case "/appDisease/getAnswerList":
            return ok(obj("list", select("answers", x -> x.get("cid3").equals(p.get("cid3")), "id,title")));
        case "/appDisease/getAnswer":
            t = find("answers", "id", p.get("id"));
            return t == null ? no("没有这个回答") : ok(pick(t, "title,content"));
        case "/appDisease/getDisease":
            t = find("diseases", "id", p.get("cid3"));
            return t == null ? no("没有这个疾病") : ok(pick(t, "name,content"));
        case "/AppArticle/getArticleList":
            return ok(obj("list", select("articles", x -> x.get("cid3").equals(p.get("cid3")), "id,thumb,title,description")));
        case "/AppArticle/getArticleDetail":
            t = find("articles", "id", p.get("id"));
            return t == null ? no("没有这篇文章") : ok(pick(t, "title,updatetime,copyfrom,username,content"));

        case "/appHospital/findHospital":
            return ok(obj("list", page(select("hospitals", x -> (!p.containsKey("aid") || p.get("aid").equals(x.get("aid")))
                    && (!p.containsKey("cid2") || ((List) x.get("cid2")).contains(p.get("cid2"))), "uid,himg,hospital_name,address,phone"), p)));
        case "/appHospital/getHospital":
        case "/appHospital/getGuide":
            t = find("hospitals", "uid", p.get("hospitalid"));
            if (t == null) {
                return no("没有这家医院");
            }
            t.put("phone1", t.get("phone"));
            return ok(pick(t, path.endsWith("Guide") ? "hospital_name,phone1,address,postcode,route" : "hospital_name,hrank,hospital_type,phone,address,hospital_des"));
        case "/appHospital/getDoctor":
            return ok(select("doctors", x -> x.get("hid").equals(p.get("hospitalid")), "uid,img,realname,hospital_job,skill"));

        case "/appTopic/getTopicList":
            return ok(obj("list", page(select("topics", x -> true, topicKeys), p)));
        case "/appTopic/getDetails":
            t = find("topics", "id", p.get("tid"));
            if (t == null) {
                return no("没有这个话题");
            }
            t.put("browse", ((Number) t.get("browse")).longValue() + 1);
            return ok(obj("content", pick(t, "title,browse,comment,date,image,content"), "list", t.get("list")));
        case "/appTopic/addContent":
            t = find("topics", "id", p.get("tid"));
            if (t == null || !p.containsKey("content")) {
                return no("评论失败");
            }
            ((List) t.get("list")).add(obj("username", "", "date", now(), "content", p.get("content")));
            return say("评论成功");
        case "/appTopic/addCollect":
            if (find("topics", "id", p.get("tid")) == null) {
                return no("没有这个话题");
            }
            List c = (List) ((Map) db.get("collects")).computeIfAbsent(q.get("sid"), s -> new ArrayList<>());
            c.remove(p.get("tid"));
            if ("1".equals(p.get("status"))) {
                return say("已取消收藏");
            }
            c.add(p.get("tid"));
            return say("收藏成功");
        case "/appTopic/getCollect":
            List mine = (List) ((Map) db.get("collects")).getOrDefault(q.get("sid"), List.of());
            return ok(obj("list", page(select("topics", x -> mine.contains(x.get("id")), topicKeys), p)));
        default:
            return null;
        }
    }

    private static JSONObject ok(Object data) {
        return obj("code", "9999", "msg", "成功", "data", data);
    }

    private static JSONObject say(String msg) {
        return obj("code", "9999", "msg", msg);
    }

    private static JSONObject no(String msg) {
        return obj("code", "1001", "msg", msg);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static List<Object> list(String kind) {
        return (List<Object>) db.get(kind);
    }

    private static Map find(String kind, String key, Object value) {
        for (Object o : list(kind)) {
            if (((Map) o).get(key).equals(value)) {
                return (Map) o;
            }
        }
        return null;
    }

    private static List select(String kind, Predicate<Map> f, String keys) {
        List r = new ArrayList<>();
        for (Object o : list(kind)) {
            if (f.test((Map) o)) {
                r.add(pick((Map) o, keys));
            }
        }
        return r;
    }

    private static JSONObject pick(Map o, String keys) {
        JSONObject r = new JSONObject();
        for (String k : keys.split(",")) {
            r.put(k, o.get(k));
        }
        return r;
    }

    private static List page(List l, Map<String, String> p) {
        int n = Integer.parseInt(p.getOrDefault("page", "1")) * 10;
        return new ArrayList<>(l.subList(Math.min(n - 10, l.size()), Math.min(n, l.size())));
    }

    private static String now() {
        return "" + System.currentTimeMillis() / 1000;
    }
}
