// Stand-in for the app's own backend (and WeChat's OAuth API): every route in memory, for tests and local runs.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Server implements HttpHandler {
    // Tests move the clock (e.g. to the next day) by adding milliseconds here.
    public static volatile long clockOffset;

    // Tests answer these paths late (milliseconds), as a slow network would.
    public static final Map<String, Long> slow = new ConcurrentHashMap<>();

    // Tests make these paths fail: status 0 with this message, or, for "", HTTP 503 (a failed request).
    public static final Map<String, String> refuse = new ConcurrentHashMap<>();

    public static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public static LocalDate today() {
        return LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault());
    }

    static final String[] HYD = {"signin", "share", "suipian", "exam", "video1", "video2", "video3", "video4"};

    public final String base;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<String> adLog = new ArrayList<>();
    private final Map<String, String> devices = new HashMap<>(), wxTokens = new HashMap<>();
    private final List<Map<String, Object>> converts = new ArrayList<>(), hechengs = new ArrayList<>();
    private final Map<String, Object> seed, rw;
    private final Gson out = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final byte[] png;
    private int nextId = 10001, nextOrder = 1;

    @SuppressWarnings("unchecked")
    private Server(int port) throws IOException {
        Gson in = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        try (Reader r = new InputStreamReader(Server.class.getResourceAsStream("/server/seed.json"), UTF_8)) {
            seed = in.fromJson(r, Map.class);
        }
        rw = map("rewards");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, 0xB0BEC5);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        png = b.toByteArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized User user(String token) {
        return users.get(token);
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Server at " + s.base);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        if (path.startsWith("static/")) {
            String name = path.substring(7);
            Object html = map("html").get(name);
            if (name.equals("placeholder.png")) {
                body = png;
                type = "image/png";
            } else if (name.equals("app.apk")) {
                body = "wtzj apk placeholder".getBytes(UTF_8);
                type = "application/vnd.android.package-archive";
            } else if (html != null) {
                body = html.toString().getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                code = 404;
                body = "not found".getBytes(UTF_8);
                type = "text/plain";
            }
        } else {
            try {
                Thread.sleep(slow.getOrDefault(path, 0L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            synchronized (this) {
                Object res;
                try {
                    String refused = refuse.get(path);
                    code = "".equals(refused) ? 503 : 200;
                    res = refused != null ? reply(0, refused, new HashMap<>()) : route(path, p);
                    if (res == null) {
                        code = 404;
                        res = reply(0, "无此接口", new HashMap<>());
                    }
                } catch (RuntimeException e) {
                    code = 500;
                    res = reply(0, "服务器错误：" + e, new HashMap<>());
                }
                body = out.toJson(res).getBytes(UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "index/login": return login(p);
            case "index/config": {
                Map<String, Object> c = new LinkedHashMap<>(map("config"));
                c.put("android_path", base + "static/app.apk");
                c.put("kefulink", base + "static/kefu.html");
                return ok(c);
            }
            case "abill/getpos": {
                String id = str(p, "id");
                return id.isEmpty() ? fail("缺少广告位") : ok(obj("pos_id", "code" + id, "id", id, "ads_name", "广告位" + id));
            }
            case "abill/adpost":
                adLog.add(str(p, "type") + ":" + str(p, "adid"));
                return ok(new HashMap<>());
            case "abill/fuliadlist": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> m : list("promos")) {
                    String link = m.get("linkurl").toString();
                    l.add(obj("picurl", pic(), "opentype", m.get("opentype"), "linkurl", num(m.get("opentype")) == 2 ? url(link) : link));
                }
                return ok(l);
            }
            case "fuli/catelist": return ok(list("categories"));
            case "fuli/index": {
                int cid = intp(p, "cid", 0);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> m : list("items")) {
                    if ((cid == 0 || num(m.get("cid")) == cid) && m.get("title").toString().contains(str(p, "key"))) {
                        l.add(obj("id", m.get("id"), "title", m.get("title"), "picurl", pic(), "price", m.get("price"),
                                "sold", m.get("sold"), "is_use", m.get("is_use"), "hyd", m.get("hyd")));
                    }
                }
                return paged(p, l);
            }
            case "news/catelist": return ok(list("newsCategories"));
            case "news/index": {
                int cid = intp(p, "cid", 0);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> m : list("news")) {
                    if (cid == 0 || num(m.get("cid")) == cid) {
                        l.add(obj("id", m.get("id"), "title", m.get("title"), "picurl", pic(), "hits", m.get("hits")));
                    }
                }
                return paged(p, l);
            }
            case "news/detail": {
                Map<String, Object> m = find("news", intp(p, "id", 0));
                if (m == null) {
                    return fail("文章不存在");
                }
                m.put("hits", num(m.get("hits")) + 1);
                return ok(obj("id", m.get("id"), "title", m.get("title"), "content", m.get("content"), "hits", m.get("hits")));
            }
            case "page/detail": {
                Map<String, Object> m = find("pages", intp(p, "id", 0));
                return m == null ? fail("页面不存在") : ok(obj("id", m.get("id"), "title", m.get("title"), "content", m.get("content")));
            }
            case "suipian/gifts": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> m : list("gifts")) {
                    l.add(obj("id", m.get("id"), "title", m.get("title"), "picurl", pic()));
                }
                return paged(p, l);
            }
            case "user/convertlist": return ok(converts);
            case "suipian/convertlist": return ok(hechengs);
            // WeChat's access_token endpoint is imitated loosely: any non-empty appid and code are
            // accepted, and secret and grant_type are never read, while WeChat rejects a code that
            // is unknown, expired or already used; here the openid is built from the code's hash,
            // so the same code always yields the same openid, with a new token each time.
            case "sns/oauth2/access_token": {
                String code = str(p, "code");
                if (str(p, "appid").isEmpty() || code.isEmpty()) {
                    return obj("errcode", 40029, "errmsg", "invalid code");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                String openid = String.format("o%08x", code.hashCode());
                wxTokens.put(token, openid);
                // The reply lacks WeChat's refresh_token and scope, and the token stays valid in
                // wxTokens for the server's whole run despite expires_in 7200.
                return obj("access_token", token, "expires_in", 7200, "openid", openid);
            }
            case "sns/userinfo": {
                String openid = wxTokens.get(str(p, "access_token"));
                if (openid == null || !openid.equals(str(p, "openid"))) {
                    return obj("errcode", 40014, "errmsg", "invalid access_token");
                }
                // Only openid, nickname and headimgurl come back, while WeChat's userinfo also
                // carries fields such as sex, city, country and privilege.
                return obj("openid", openid, "nickname", "微信用户" + openid.substring(5), "headimgurl", pic());
            }
        }
        User u = users.get(str(p, "userToken"));
        if (u == null) {
            return path.matches("(user|suipian|exam|feedback)/.*|fuli/(duihuan|addcoin)|news/addcoin|index/(bindweixin|shareinfo)")
                    ? fail("请先登录") : null;
        }
        roll(u);
        return userRoute(path, p, u);
    }

    private Object userRoute(String path, Map<String, String> p, User u) {
        switch (path) {
            case "user/info":
                return ok(obj("id", u.id, "username", u.username, "nickname", u.nickname, "headimgurl", u.headimgurl,
                        "coin", u.coin, "active", u.active, "tili", u.tili, "openid", u.openid, "tel", u.tel));
            // coin 0 (a dialog opened without setCoin) leaves the amount to the server, as no coin does
            case "user/addcoin": return pay(u, intp(p, "coin", 0) > 0 ? intp(p, "coin", 0) : rw("video_coin"));
            case "fuli/addcoin": return pay(u, rw("fuli_coin"));
            case "news/addcoin": {
                int id = intp(p, "id", 0);
                if (find("news", id) == null) {
                    return fail("文章不存在");
                }
                return pay(u, u.newsPaid.add(id) ? rw("news_coin") : 0);
            }
            case "user/checkpush": {
                boolean first = !u.pushPaid;
                u.pushPaid = true;
                return pay(u, first ? rw("push_coin") : 0);
            }
            case "user/signcount": {
                boolean signed = today().equals(u.signDay);
                int count = signed || today().minusDays(1).equals(u.signDay) ? u.signCount : 0;
                return ok(obj("is_sign", signed ? 1 : 0, "count", count, "coinlist", rw.get("sign_coins")));
            }
            case "user/signin": {
                if (today().equals(u.signDay)) {
                    return fail("今日已签到");
                }
                u.signCount = today().minusDays(1).equals(u.signDay) ? u.signCount + 1 : 1;
                u.signDay = today();
                List<?> coins = (List<?>) rw.get("sign_coins");
                int c = num(coins.get((u.signCount - 1) % coins.size()));
                u.coin += c;
                return ok(obj("coin", c, "count", u.signCount, "info", "已连续签到" + u.signCount + "天，获得" + c + "金币"));
            }
            case "user/isshowsign": {
                long hours = (now() - u.lastSeen) / 3600000L;
                u.lastSeen = now();
                if (!today().equals(u.signDay)) {
                    return ok(obj("type", 1, "count", 0));
                }
                return ok(obj("type", 2, "count", Math.min(rw("lixian_max"), hours * rw("lixian_rate"))));
            }
            case "user/addsharecoin":
                u.shareCount++;
                if (u.chuangStep == 1) {
                    u.chuangStep = 2;
                    u.chuangCount = 0;
                }
                return pay(u, u.shareCount <= rw("share_limit") ? rw("share_coin") : 0);
            case "user/addtili":
            case "user/addtilibycoin": {
                if (u.tili >= rw("tili_max")) {
                    return fail("您当前体力充足，无需兑换！");
                }
                int add = 1;
                if (path.equals("user/addtili")) {
                    add = Math.min(rw("tili_video"), rw("tili_max") - u.tili);
                } else if (u.coin < rw("tili_coin")) {
                    return fail("金币不足，兑换1体力需要" + rw("tili_coin") + "金币");
                } else {
                    u.coin -= rw("tili_coin");
                }
                u.tili += add;
                return ok(obj("tili", add, "coin", u.coin));
            }
            case "user/activeduihuan": {
                if (u.active < rw("active_min")) {
                    return fail("活跃度达到" + rw("active_min") + "，才可兑换成金币");
                }
                int a = u.active, c = a * rw("active_coin");
                u.active = 0;
                u.coin += c;
                converts.add(0, obj("username", u.username, "active", a, "coin", c));
                if (converts.size() > 20) {
                    converts.remove(20);
                }
                return ok(obj("active", a, "coin", c));
            }
            case "user/addactive": {
                int a = Math.max(0, intp(p, "active", 1));
                u.active += a;
                u.activeAll += a;
                return ok(obj("active", u.active));
            }
            case "user/gethyd": return ok(new LinkedHashMap<>(u.hyd));
            case "user/sethyd": {
                String k = str(p, "key");
                if (!u.hyd.containsKey(k)) {
                    return fail("未知任务");
                }
                // a ball only moves forward in a day: 0 todo, 1 done, 2 collected
                u.hyd.put(k, Math.max(u.hyd.get(k), Math.min(2, intp(p, "value", 0))));
                return ok(new LinkedHashMap<>(u.hyd));
            }
            case "user/getchuang":
                return ok(obj("step", u.chuangStep, "count", u.chuangStep == 4 ? u.activeAll : u.chuangCount, "uid", u.id));
            case "user/setchuang": return setChuang(u, intp(p, "step", -1), str(p, "value"));
            case "user/friendlist": return paged(p, u.friends);
            case "user/fulilist": return paged(p, u.fuli);
            case "user/editinfo": {
                String n = str(p, "nickname");
                if (n.isEmpty()) {
                    return fail("请输入昵称");
                }
                u.nickname = n;
                return reply(1, "修改成功", obj("nickname", n));
            }
            case "user/bindtel": {
                String t = str(p, "tel");
                if (t.isEmpty()) {
                    return fail("请输入手机号");
                }
                u.tel = t;
                return reply(1, "绑定成功", obj("tel", t));
            }
            case "fuli/duihuan": {
                Map<String, Object> m = find("items", intp(p, "id", 0));
                if (m == null) {
                    return fail("商品不存在");
                }
                int price = num(m.get("price"));
                if (u.coin < price) {
                    return fail("金币不足，还差" + (price - u.coin) + "金币");
                }
                u.coin -= price;
                m.put("sold", num(m.get("sold")) + 1);
                int lt = num(m.get("linktype"));
                String link = lt == 1 ? String.format("兑换码：WT%06d", nextOrder++) : url(m.get("linkurl").toString());
                u.fuli.add(0, obj("id", m.get("id"), "title", m.get("title"), "picurl", pic(), "addtime", time(), "linkurl", link));
                return ok(obj("linktype", lt, "linkurl", link, "coin", u.coin));
            }
            case "index/shareinfo": {
                Map<String, Object> s = map("share");
                return ok(obj("title", s.get("title"), "desc", s.get("desc"), "url", base + "static/share.html?pid=" + u.id, "image", pic()));
            }
            case "index/bindweixin": {
                String openid = str(p, "openid");
                if (openid.isEmpty()) {
                    return fail("微信授权失败");
                }
                if (!u.openid.isEmpty()) {
                    return fail("您已绑定微信");
                }
                for (User o : users.values()) {
                    if (openid.equals(o.openid)) {
                        return fail("该微信已绑定其他账号");
                    }
                }
                u.openid = openid;
                u.nickname = str(p, "nickname");
                if (!str(p, "headimgurl").isEmpty()) {
                    u.headimgurl = str(p, "headimgurl");
                }
                return reply(1, "绑定成功", obj("openid", openid));
            }
            case "feedback/add": {
                if (str(p, "tel").isEmpty()) {
                    return fail("请输入手机号");
                }
                if (str(p, "content").isEmpty()) {
                    return fail("请输入反馈内容");
                }
                feedback.add(obj("username", u.username, "content", str(p, "content"), "tel", str(p, "tel"), "addtime", time()));
                return reply(1, "感谢您的反馈", new HashMap<>());
            }
            case "exam/index": {
                if (u.tili < 1) {
                    return fail("体力不足，请先补充体力");
                }
                u.tili--;
                u.examOpen = true;
                List<Map<String, Object>> qs = list("questions"), l = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    Map<String, Object> q = qs.get((u.examRound * 3 + i) % qs.size());
                    l.add(obj("id", q.get("id"), "title", q.get("title"), "answer", q.get("answer"), "options", q.get("options")));
                }
                u.examRound++;
                return ok(l);
            }
            case "exam/getcoin": {
                if (!u.examOpen) {
                    return fail("请先开始答题");
                }
                u.examOpen = false;
                return pay(u, Math.max(0, Math.min(3, intp(p, "ans1", 0))) * rw("exam_coin"));
            }
            case "suipian/getstatus":
                return u.giftId == 0 ? fail("未参与集卡活动") : reply(now() < u.suipianEnd ? 1 : 2, "", new HashMap<>());
            case "suipian/detail": {
                if (u.giftId == 0) {
                    return fail("未参与集卡活动");
                }
                long s = (u.suipianEnd - now()) / 1000;
                if (s <= 0) {
                    return reply(2, "您当前参与活动已过期，请重新选择奖品！", new HashMap<>());
                }
                Map<String, Object> f = new LinkedHashMap<>();
                for (int i = 1; i <= 9; i++) {
                    f.put("f" + i, u.frags[i]);
                }
                return ok(obj("id", u.suipianId, "suipian_id", u.giftId, "title", find("gifts", u.giftId).get("title"),
                        "can_hecheng", full(u) ? 1 : 0, "day", s / 86400, "hour", s % 86400 / 3600, "minute", s % 3600 / 60,
                        "second", s % 60, "banner", pic(), "wanneng", u.wanneng, "fraglist", f, "fcount", rw("fcount"),
                        "friend_wanneng", u.friendWanneng));
            }
            case "suipian/setsuipian": {
                Map<String, Object> g = find("gifts", intp(p, "id", 0));
                if (g == null) {
                    return fail("请选择您想要的奖品");
                }
                u.giftId = num(g.get("id"));
                u.suipianId = nextOrder++;
                u.suipianEnd = now() + rw("suipian_days") * 86400000L;
                u.frags = new int[10];
                u.wanneng = 0;
                u.friendWanneng = 0;
                return ok(obj("key", grant(u), "title", g.get("title"), "info", g.get("info")));
            }
            case "suipian/addsuipian":
            case "suipian/addsuipianbywn": {
                if (u.giftId == 0 || now() >= u.suipianEnd) {
                    return fail("活动未开始或已过期");
                }
                // a task's fragment once a day: sfid 5 after 3 shares, 4 after 2 videos, 8 after the sign-in
                String sfid = str(p, "sfid");
                if (!sfid.isEmpty()) {
                    String task = sfid.equals("5") ? "share" : sfid.equals("4") ? "video" : sfid.equals("8") ? "signin" : null;
                    int need = sfid.equals("5") ? 3 : sfid.equals("4") ? 2 : 1;
                    if (task == null || u.slog.get(task) < need || u.slog.put("sfid" + sfid, 1) != null) {
                        return fail("任务未完成或已领取");
                    }
                }
                if (path.endsWith("bywn")) {
                    String type = intp(p, "id", 0) == u.giftId ? str(p, "type") : "";
                    if (type.equals("user") && u.friends.size() >= 20 && u.friendWanneng == 0) {
                        u.friendWanneng = 1;
                    } else if (type.equals("wanneng") && u.wanneng >= 100) {
                        u.wanneng -= 100;
                    } else {
                        return fail("万能碎片条件未达成");
                    }
                }
                return ok(obj("key", grant(u), "title", find("gifts", u.giftId).get("title")));
            }
            case "suipian/addwanneng": {
                if (u.giftId == 0 || now() >= u.suipianEnd) {
                    return fail("活动未开始或已过期");
                }
                u.wanneng = Math.min(100f, u.wanneng + ((Number) rw.get("wanneng_step")).floatValue());
                return ok(obj("wanneng", u.wanneng));
            }
            case "suipian/addhecheng": {
                if (u.giftId == 0 || now() >= u.suipianEnd || !full(u)) {
                    return fail("碎片未集齐");
                }
                hechengs.add(0, obj("info", "用户" + u.username + "合成了《" + find("gifts", u.giftId).get("title") + "》"));
                u.giftId = 0;
                return reply(1, "合成成功，请联系平台客服领取奖励", new HashMap<>());
            }
            case "suipian/endsuipian":
                u.giftId = 0;
                return ok(new HashMap<>());
            case "suipian/getlog":
                return ok(obj("share", u.slog.get("share"), "video", u.slog.get("video"), "signin", u.slog.get("signin"),
                        "yao", u.friends.size()));
            case "suipian/setlog": {
                String t = str(p, "type");
                int v = intp(p, "value", 0);
                if (t.equals("share") || t.equals("video")) {
                    u.slog.put(t, u.slog.get(t) + v);
                } else if (t.equals("signin")) {
                    u.slog.put(t, v);
                } else {
                    return fail("未知任务");
                }
                return ok(new LinkedHashMap<>(u.slog));
            }
        }
        return null;
    }

    private Object login(Map<String, String> p) {
        String device = str(p, "device");
        if (device.isEmpty()) {
            return fail("缺少设备号");
        }
        String token = devices.get(device);
        if (token == null) {
            User u = new User();
            u.id = nextId++;
            u.username = String.valueOf(u.id);
            u.device = device;
            u.token = token = UUID.randomUUID().toString().replace("-", "");
            u.coin = rw("start_coin");
            u.tili = rw("tili_start");
            u.lastSeen = now();
            u.headimgurl = pic();
            roll(u);
            // pid: the inviter's id, from the share link
            for (User o : users.values()) {
                if (o.id == intp(p, "pid", 0)) {
                    o.friends.add(0, obj("username", u.username, "headimgurl", u.headimgurl, "addtime", time()));
                }
            }
            users.put(token, u);
            devices.put(device, token);
        }
        return ok(obj("userToken", token, "uid", users.get(token).id));
    }

    // Task ladder: 0 sign-in, 1 share, 2 ten videos, 3 H5 task, 4 activity 100, 5 last sign-in, 6 done.
    private Object setChuang(User u, int step, String value) {
        int s = u.chuangStep;
        if (step == 1 && s == 0 || step == 6 && s == 5) {
            s++;
        } else if (step == 2 && s == 2) {
            u.chuangCount++;
            return ok(obj("step", s, "count", u.chuangCount));
        } else if (step == 3 && (s == 2 && u.chuangCount >= 10 || s == 3 && !value.equals("0") && !value.isEmpty()
                || s == 4 && value.equals("1") && u.activeAll >= 100)) {
            s++;
        } else {
            return fail("当前步骤不符");
        }
        u.chuangStep = s;
        u.chuangCount = 0;
        return ok(obj("step", s, "count", 0));
    }

    private void roll(User u) {
        if (today().equals(u.day)) {
            return;
        }
        u.day = today();
        u.shareCount = 0;
        for (String k : HYD) {
            u.hyd.put(k, 0);
        }
        u.slog.clear();
        for (String k : new String[]{"share", "video", "signin"}) {
            u.slog.put(k, 0);
        }
    }

    // Gives the fragment the user has fewest of (lowest number first).
    private static int grant(User u) {
        int k = 1;
        for (int i = 2; i <= 9; i++) {
            if (u.frags[i] < u.frags[k]) {
                k = i;
            }
        }
        u.frags[k]++;
        return k;
    }

    private boolean full(User u) {
        for (int i = 1; i <= 9; i++) {
            if (u.frags[i] < rw("fcount")) {
                return false;
            }
        }
        return true;
    }

    private Object pay(User u, int coin) {
        u.coin += coin;
        return ok(obj("coin", coin));
    }

    private static Object paged(Map<String, String> p, List<Map<String, Object>> all) {
        int num = intp(p, "num", 8), page = Math.max(1, intp(p, "page", 1));
        if (num <= 0) {
            num = 8;
        }
        if (all.isEmpty()) {
            return reply(0, "暂无数据", new ArrayList<>());
        }
        int from = Math.min(all.size(), (page - 1) * num), to = Math.min(all.size(), from + num);
        return reply(to < all.size() ? 1 : 2, "", new ArrayList<>(all.subList(from, to)));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String k) {
        return (Map<String, Object>) seed.get(k);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String k) {
        return (List<Map<String, Object>>) seed.get(k);
    }

    private Map<String, Object> find(String k, int id) {
        for (Map<String, Object> m : list(k)) {
            if (num(m.get("id")) == id) {
                return m;
            }
        }
        return null;
    }

    private int rw(String k) {
        return num(rw.get(k));
    }

    private String pic() {
        return base + "static/placeholder.png";
    }

    private String url(String s) {
        return s.startsWith("http") ? s : base + s;
    }

    private static String time() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault()));
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
    }

    private static int intp(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(p.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> reply(int status, String msg, Object data) {
        return obj("status", status, "msg", msg, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return reply(1, "", data);
    }

    private static Map<String, Object> fail(String msg) {
        return reply(0, msg, new HashMap<>());
    }
}
