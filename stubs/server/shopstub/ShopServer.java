// Stand-in for the shop server, used by the tests and to start the app locally. Not the real server.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * In-memory shop server on com.sun.net.httpserver: passport API, open API, article search, update
 * info, thumbnails and a few plain web pages (shop, cart, pay center, article listings and pages,
 * about). State is seeded from shop-data.json and every access
 * to it is synchronized on the server.
 */
public class ShopServer {
    public static final String DEFAULT_DATA = "stubs/server/shop-data.json";
    private static final String APP_NAME = "YOUR_APP_NAME", APP_KEY = "YOUR_APP_KEY", TOKEN = "YOUR_TOKEN";
    private static final String PIC_CHARS = "ABCDEFGHJKMNPQRSTUVWXY3456789";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String[] ADDR_FIELDS = {"name", "mobile", "zip", "area", "addr"};
    private static final String[] COUPON_KEYS = {"cpns_name", "cpns_prefix", "memc_used_times", "disabled", "memc_isvalid", "from_time", "to_time",
            "cpns_condition"};
    private static final String[] LOGIN_KEYS = {"member_id", "member_lv_id", "lv", "user_name", "email", "mobile", "name", "area", "addr", "sex"};
    private static final List<String> PASSPORT_APIS = Arrays.asList("getApiTime", "getSsid", "getVcode", "checkvcode",
            "checkUserNameIsAvailable", "send_vcode_sms", "checkPhoneVcode", "verify_vcode", "userSignUp", "login", "logout",
            "save_security", "save_security1");
    private static final List<String> OPEN_APIS = Arrays.asList("memberAddr/ls", "modifyaddr/add", "modifyaddr/upaddr",
            "delAddr/del", "modifyaddr/addrdef", "advance/balance", "coupon/ls", "order/ls", "order/show", "search/keyword",
            "favorite/getList", "favoritedel/del");
    private static final Pattern PASSPORT = Pattern.compile("/index\\.php/passport-api-(\\w+)\\.html");
    private static final Pattern OPEN_API = Pattern.compile("/openapi/b2c\\.app\\.(\\w+/\\w+)");
    private static final Pattern IMAGE = Pattern.compile("/images/(product|article)-(\\d{1,9})\\.png");
    private static final Pattern PRODUCT_PAGE = Pattern.compile("/index\\.php/wap/product-(\\d{1,9})\\.html");
    private static final Pattern ARTICLE_PAGE = Pattern.compile("/content-18-(\\d{1,9})-1\\.html");
    private static final Pattern PAY_PAGE = Pattern.compile("/index\\.php/wap/paycenter-(\\w+)-true\\.html");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final class Session {
        final String id;
        String picCode, signupMobile, resetMobile;
        int memberId;

        Session(String id) { this.id = id; }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom rnd = new SecureRandom();
    private final String dataFile;
    private JSONObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(); // "type:mobile" -> code
    private final Map<String, String> lastSms = new HashMap<>(); // mobile -> code
    private String lastPicCode;
    private String brokenApi; // an API that answers with an error page, or null
    private int nextMemberId = 1, nextAddrId = 1;

    private ShopServer(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopstub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- start, stop and the accessors tests use ----

    /** Starts on the port (0 = any free port) with the seed file stubs/server/shop-data.json. */
    public static ShopServer start(int port) { return start(port, DEFAULT_DATA); }

    public static ShopServer start(int port, String dataFile) {
        try {
            return new ShopServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Forgets every change, session and code: the state is the seed file's again. */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed file " + dataFile, e);
        }
        sessions.clear();
        smsCodes.clear();
        lastSms.clear();
        lastPicCode = null;
        brokenApi = null;
        nextMemberId = nextAddrId = 1;
        for (JSONObject m : list(members())) {
            nextMemberId = Math.max(nextMemberId, m.optInt("member_id") + 1);
            for (JSONObject a : list(m.optJSONArray("addresses"))) nextAddrId = Math.max(nextAddrId, a.optInt("addr_id") + 1);
        }
    }

    /** Arguments: [port, default 8080] [seed file, default stubs/server/shop-data.json]. */
    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("Shop stand-in running at " + s.baseUrl());
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to the mobile, of either type, or null. */
    public synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }

    /** The picture code of the session, or null. */
    public synchronized String picCode(String ssid) {
        Session s = sessions.get(ssid);
        return s == null ? null : s.picCode;
    }

    /** The picture code made last, for any session, or null. */
    public synchronized String lastPicCode() { return lastPicCode; }

    /** The current password of the member with that mobile, or null. */
    public synchronized String password(String mobile) {
        JSONObject m = member("mobile", mobile);
        return m == null ? null : m.optString("password");
    }

    public synchronized boolean isLoggedIn(String ssid) { return loggedIn(ssid) != null; }

    /** The member's addresses as memberAddr/ls answers them, or null for an unknown mobile. */
    public synchronized JSONArray addresses(String mobile) {
        JSONObject m = member("mobile", mobile);
        return m == null ? null : addressList(m);
    }

    /** The member's favorites as favorite/getList answers them, or null for an unknown mobile. */
    public synchronized JSONArray favorites(String mobile) {
        JSONObject m = member("mobile", mobile);
        return m == null ? null : favoriteList(m, baseUrl());
    }

    /** Until reset, the API whose path ends so (such as "getSsid" or "advance/balance") answers with an error page. */
    public synchronized void breakApi(String name) { brokenApi = name; }

    /** Sets the versionCode /app/update.json offers (the app itself is version 1). */
    public synchronized void setUpdateVersionCode(int versionCode) { put(data.optJSONObject("update"), "versionCode", versionCode); }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            r = route(ex.getRequestURI().getPath(), params(ex), "http://" + (host != null ? host : "127.0.0.1:" + port()));
        } catch (Exception e) {
            r = text(500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private synchronized Reply route(String path, Map<String, String> p, String base) throws IOException {
        Matcher m;
        if (brokenApi != null && path.replace(".html", "").endsWith(brokenApi)) return html(200, "出错了", "<h1>服务器忙</h1>");
        if ((m = PASSPORT.matcher(path)).matches() && PASSPORT_APIS.contains(m.group(1))) return passport(m.group(1), p);
        if ((m = OPEN_API.matcher(path)).matches() && OPEN_APIS.contains(m.group(1))) return openApi(m.group(1), p, base);
        if (path.equals("/index.php") && "search".equals(p.get("m")) && "index".equals(p.get("c")) && "search".equals(p.get("a"))) {
            return articleSearch(p, base);
        }
        if (path.equals("/index.php") && "zixun".equals(p.get("m")) && "index".equals(p.get("c")) && "ls".equals(p.get("a"))) {
            return articleListing(nz(p.get("q")));
        }
        if ((m = ARTICLE_PAGE.matcher(path)).matches()) return articlePage(m.group(1));
        if (path.equals("/app/about.htm")) return html(200, "关于我们", "<h1>关于我们</h1><p>" + esc(data.optString("about")) + "</p>");
        if (path.equals("/app/update.json")) return json(updateInfo(base));
        if ((m = IMAGE.matcher(path)).matches()) return thumbnail(m.group(1), Integer.parseInt(m.group(2)));
        if (path.equals("/index.php/wap/")) return homePage();
        if ((m = PRODUCT_PAGE.matcher(path)).matches()) return productPage(Integer.parseInt(m.group(1)));
        if (path.equals("/wap/cart.html")) return cartPage(p.get("ssid"));
        if ((m = PAY_PAGE.matcher(path)).matches()) return payPage(m.group(1));
        return text(404, "not found");
    }

    // ---- passport API: {code, message, data} ----

    private Reply passport(String name, Map<String, String> p) throws IOException {
        if (name.equals("getApiTime")) return done(o("time", String.valueOf(System.currentTimeMillis() / 1000)));
        if (name.equals("getSsid")) return done(o("ssid", session(randomHex()).id));
        if (name.equals("getVcode")) return pictureCode(p.get("ssid"));
        String time = p.get("time");
        if (time == null || !APP_NAME.equals(p.get("app_name")) || !md5(md5(APP_NAME + time) + APP_KEY).equals(p.get("vkey"))) {
            return err(1001, "vkey校验失败");
        }
        Session s = session(p.get("ssid"));
        if (s == null) return err(1002, "缺少ssid");
        String mobile = nz(p.get("mobile")), vcode = nz(p.get("vcode"));
        switch (name) {
            case "checkvcode":
                return picOk(s, vcode) ? done(o()) : err(2001, "图片验证码错误");
            case "checkUserNameIsAvailable":
                return member("mobile", nz(p.get("username"))) == null ? done(o()) : err(2002, "该手机号已被注册");
            case "send_vcode_sms":
                return sendSms(mobile, nz(p.get("type")));
            case "checkPhoneVcode":
                if (!vcode.equals(smsCodes.get("signup:" + mobile))) return err(2003, "短信验证码错误");
                s.signupMobile = mobile;
                return done(o());
            case "verify_vcode":
                if (!"activation".equals(p.get("type")) || !vcode.equals(smsCodes.get("activation:" + mobile))) return err(2003, "短信验证码错误");
                s.resetMobile = mobile;
                return done(o());
            case "userSignUp":
                return signUp(s, p);
            case "login": {
                String user = nz(p.get("username"));
                JSONObject m = member("mobile", user);
                if (m == null) m = member("user_name", user);
                if (m == null || !m.optString("password").equals(p.get("password"))) return err(3001, "用户名或密码错误");
                s.memberId = m.optInt("member_id");
                return done(loginInfo(s, m));
            }
            case "logout":
                s.memberId = 0;
                return done(o());
            case "save_security": {
                if (!"reset".equals(p.get("type")) || !mobile.equals(s.resetMobile)) return err(2005, "请先完成短信验证");
                String bad = passwordError(p.get("passwd"), p.get("passwd_re"));
                if (bad != null) return err(2006, bad);
                put(member("mobile", mobile), "password", p.get("passwd"));
                s.resetMobile = null;
                return done(o());
            }
            default: { // save_security1
                JSONObject m = loggedIn(s.id);
                if (m == null) return err(3002, "请先登录");
                if (!m.optString("password").equals(p.get("old_passwd"))) return err(3003, "原密码错误");
                String bad = passwordError(p.get("passwd"), p.get("passwd_re"));
                if (bad != null) return err(2006, bad);
                put(m, "password", p.get("passwd"));
                return done(o());
            }
        }
    }

    private Reply pictureCode(String ssid) throws IOException {
        Session s = session(ssid);
        if (s == null) return err(1002, "缺少ssid");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(PIC_CHARS.charAt(rnd.nextInt(PIC_CHARS.length())));
        s.picCode = lastPicCode = code.toString();
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(236, 240, 245));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(randomColor(150));
            g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(randomColor(0));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 26 + rnd.nextInt(8));
        }
        g.dispose();
        return png(img);
    }

    private Reply sendSms(String mobile, String type) {
        if (!MOBILE.matcher(mobile).matches()) return err(2007, "手机号格式不正确");
        boolean registered = member("mobile", mobile) != null;
        if (type.equals("signup") && registered) return err(2002, "该手机号已被注册");
        if (type.equals("activation") && !registered) return err(2008, "该手机号尚未注册");
        if (!type.equals("signup") && !type.equals("activation")) return err(2009, "短信类型错误");
        String code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
        smsCodes.put(type + ":" + mobile, code);
        lastSms.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return done(o());
    }

    private Reply signUp(Session s, Map<String, String> p) {
        String mobile = nz(p.get("username"));
        if (!picOk(s, nz(p.get("vcode")))) return err(2001, "图片验证码错误");
        if (!mobile.equals(s.signupMobile)) return err(2005, "请先完成短信验证");
        if (member("mobile", mobile) != null) return err(2002, "该手机号已被注册");
        String bad = passwordError(p.get("password"), p.get("password1"));
        if (bad != null) return err(2006, bad);
        JSONObject m = o("member_id", nextMemberId++, "mobile", mobile, "password", p.get("password"), "user_name", mobile,
                "name", "", "email", "", "area", "", "addr", "", "sex", 0, "advance", 0, "member_lv_id", "1", "lv", "普通会员",
                "addresses", new JSONArray(), "coupons", new JSONArray(), "favorites", new JSONArray(), "orders", new JSONArray());
        members().put(m);
        s.memberId = m.optInt("member_id");
        s.signupMobile = null;
        return done(loginInfo(s, m));
    }

    private static JSONObject loginInfo(Session s, JSONObject m) {
        JSONObject info = o("ssid", s.id, "advance", money(m.optDouble("advance", 0)),
                "account", o("mobile", m.optString("mobile"), "email", m.optString("email")));
        for (String k : LOGIN_KEYS) put(info, k, m.optString(k, ""));
        return info;
    }

    private static String passwordError(String pw, String again) {
        if (pw == null || pw.isEmpty()) return "密码不能为空";
        return pw.equals(again) ? null : "两次输入的密码不一致";
    }

    private static boolean picOk(Session s, String vcode) { return s.picCode != null && s.picCode.equalsIgnoreCase(vcode); }

    /** The session for a non-empty ssid; an unknown one starts out empty. */
    private Session session(String ssid) {
        if (ssid == null || ssid.isEmpty()) return null;
        Session s = sessions.get(ssid);
        if (s == null) sessions.put(ssid, s = new Session(ssid));
        return s;
    }

    private JSONObject loggedIn(String ssid) {
        Session s = ssid == null ? null : sessions.get(ssid);
        return s == null || s.memberId == 0 ? null : member("member_id", String.valueOf(s.memberId));
    }

    // ---- open API: {rsp, res, data} ----

    private Reply openApi(String name, Map<String, String> p, String base) {
        String ts = nz(p.get("timestamp"));
        if (ts.isEmpty() || !md5("mrfix" + ts + TOKEN + ts).toUpperCase(Locale.ROOT).equals(p.get("sign"))) return fail("签名错误");
        if (name.equals("search/keyword")) return productSearch(p, base);
        JSONObject m = member("member_id", nz(p.get("member_id")));
        if (m == null) return fail("会员不存在");
        JSONArray addrs = m.optJSONArray("addresses"), favs = m.optJSONArray("favorites");
        JSONObject addr = find(addrs, "addr_id", p.get("addr_id"));
        switch (name) {
            case "memberAddr/ls":
                return succ(addressList(m));
            case "modifyaddr/add": {
                if (blank(p, "name", "mobile", "addr")) return fail("收货人、手机和详细地址不能为空");
                JSONObject a = o("addr_id", nextAddrId++, "def_addr", addrs.length() == 0 ? 1 : 0);
                for (String k : ADDR_FIELDS) put(a, k, nz(p.get(k)));
                addrs.put(a);
                return succ(o("addr_id", a.optInt("addr_id")));
            }
            case "modifyaddr/upaddr":
                if (addr == null) return fail("地址不存在");
                if (blank(p, "name", "mobile", "addr")) return fail("收货人、手机和详细地址不能为空");
                for (String k : ADDR_FIELDS) put(addr, k, nz(p.get(k)));
                return succ(o());
            case "delAddr/del":
                if (addr == null) return fail("地址不存在");
                remove(addrs, addr);
                return succ(o());
            case "modifyaddr/addrdef":
                if (addr == null) return fail("地址不存在");
                for (JSONObject a : list(addrs)) put(a, "def_addr", a == addr ? 1 : 0);
                return succ(o());
            case "advance/balance":
                return succ(new JSONArray().put(o("advance", m.optDouble("advance", 0))));
            case "coupon/ls": {
                JSONArray out = new JSONArray();
                for (JSONObject c : list(m.optJSONArray("coupons"))) out.put(pick(c, COUPON_KEYS));
                return succ(out);
            }
            case "order/ls": {
                JSONArray out = new JSONArray();
                for (JSONObject ord : list(m.optJSONArray("orders"))) {
                    StringBuilder title = new StringBuilder();
                    for (JSONObject line : orderLines(ord)) title.append(title.length() > 0 ? " " : "").append(line.optString("name"));
                    out.put(o("name", title.toString(), "order_id", ord.optString("order_id"), "createtime", ord.optLong("createtime"),
                            "final_amount", orderTotal(ord), "pay_status", ord.optInt("pay_status")));
                }
                return succ(out);
            }
            case "order/show": {
                JSONObject ord = find(m.optJSONArray("orders"), "order_id", p.get("order_id"));
                return ord == null ? fail("订单不存在") : succ(new JSONArray(orderLines(ord)));
            }
            case "favorite/getList":
                return succ(favoriteList(m, base));
            default: { // favoritedel/del
                JSONObject f = find(favs, "gnotify_id", p.get("gnotify_id"));
                if (f == null) return fail("收藏不存在");
                remove(favs, f);
                return succ(o());
            }
        }
    }

    private Reply productSearch(Map<String, String> p, String base) {
        String kw = nz(p.get("keyword")).toLowerCase(Locale.ROOT);
        int limit = Math.max(1, toInt(p.get("limit"), 10)), total = 0;
        long from = (Math.max(1, toInt(p.get("page"), 1)) - 1L) * limit;
        JSONArray page = new JSONArray();
        for (JSONObject pr : list(products())) {
            if (!pr.optString("name").toLowerCase(Locale.ROOT).contains(kw)) continue;
            if (total >= from && total < from + limit) {
                int id = pr.optInt("product_id");
                page.put(o("product_id", String.valueOf(id), "name", pr.optString("name"), "g_price", money(pr.optDouble("price")),
                        "small_pic", base + "/images/product-" + id + ".png", "buy_count", pr.optString("buy_count"),
                        "comments_count", pr.optString("comments_count"), "store", pr.optString("store")));
            }
            total++;
        }
        return succ(o("total", total, "list", page));
    }

    private Reply articleSearch(Map<String, String> p, String base) {
        int limit = Math.max(1, toInt(p.get("limit"), 10)), n = 0;
        long from = (Math.max(1, toInt(p.get("page"), 1)) - 1L) * limit;
        JSONArray page = new JSONArray();
        for (JSONObject a : articles(nz(p.get("q")))) {
            if (n >= from && n < from + limit) {
                page.put(o("id", a.optString("id"), "title", a.optString("title"), "thumb", base + "/images/article-" + a.optInt("id") + ".png"));
            }
            n++;
        }
        return succ(page);
    }

    /** The articles whose title holds the keyword, ignoring case; all of them for an empty one. */
    private List<JSONObject> articles(String keyword) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : list(data.optJSONArray("articles"))) {
            if (a.optString("title").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) out.add(a);
        }
        return out;
    }

    private static JSONArray addressList(JSONObject m) {
        JSONArray out = new JSONArray();
        for (JSONObject a : list(m.optJSONArray("addresses"))) {
            JSONObject copy = pick(a, ADDR_FIELDS);
            out.put(put(copy, "addr_id", a.optInt("addr_id"), "def_addr", a.optInt("def_addr") == 1 ? 1 : 0));
        }
        return out;
    }

    private JSONArray favoriteList(JSONObject m, String base) {
        JSONArray out = new JSONArray();
        for (JSONObject f : list(m.optJSONArray("favorites"))) {
            JSONObject pr = product(f.optInt("product_id"));
            if (pr == null) continue;
            out.put(o("gnotify_id", f.optInt("gnotify_id"), "goods_name", pr.optString("name"), "goods_price", pr.optDouble("price"),
                    "store", pr.optInt("store"), "small_pic", base + "/images/product-" + pr.optInt("product_id") + ".png"));
        }
        return out;
    }

    /** One entry per product line, carrying the order's own fields as order/show answers them. */
    private List<JSONObject> orderLines(JSONObject ord) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : list(ord.optJSONArray("items"))) {
            JSONObject pr = product(item.optInt("product_id"));
            if (pr == null) continue;
            out.add(o("order_id", ord.optString("order_id"), "createtime", ord.optLong("createtime"), "pay_status", ord.optInt("pay_status"),
                    "ship_name", ord.optString("ship_name"), "ship_mobile", ord.optString("ship_mobile"), "ship_addr", ord.optString("ship_addr"),
                    "name", pr.optString("name"), "price", pr.optDouble("price"), "nums", item.optInt("nums")));
        }
        return out;
    }

    private double orderTotal(JSONObject ord) {
        double sum = 0;
        for (JSONObject line : orderLines(ord)) sum += line.optDouble("price") * line.optInt("nums");
        return Math.round(sum * 100) / 100.0;
    }

    // ---- update info, images and web pages ----

    private JSONObject updateInfo(String base) {
        int code = data.optJSONObject("update").optInt("versionCode", 1);
        return o("versionCode", code, "versionName", code + ".0", "url", base + "/app/yutuapp.apk",
                "description", data.optJSONObject("update").optString("description"));
    }

    private Reply thumbnail(String kind, int id) throws IOException {
        boolean known = kind.equals("product") ? product(id) != null : find(data.optJSONArray("articles"), "id", String.valueOf(id)) != null;
        if (!known) return text(404, "not found");
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(((id * 37 + (kind.equals("product") ? 0 : 50)) % 100) / 100f, 0.45f, 0.85f));
        g.fillRect(0, 0, 60, 60);
        g.dispose();
        return png(img);
    }

    private Reply homePage() {
        StringBuilder b = new StringBuilder("<h1>").append(esc(data.optString("shop_name"))).append("</h1><ul>");
        for (JSONObject pr : list(products())) {
            b.append("<li><a href=\"/index.php/wap/product-").append(pr.optInt("product_id")).append(".html\">")
                    .append(esc(pr.optString("name"))).append("</a> ¥").append(money(pr.optDouble("price"))).append("</li>");
        }
        return html(200, data.optString("shop_name"), b.append("</ul>").toString());
    }

    private Reply productPage(int id) {
        JSONObject pr = product(id);
        if (pr == null) return html(404, "商品不存在", "<p>商品不存在</p>");
        return html(200, pr.optString("name"), "<h1>" + esc(pr.optString("name")) + "</h1><img src=\"/images/product-" + id
                + ".png\" alt=\"\"><p>价格：¥" + money(pr.optDouble("price")) + "</p><p>库存：" + pr.optInt("store") + "</p><p>已售："
                + pr.optInt("buy_count") + "　评价：" + pr.optInt("comments_count") + "</p><p><a href=\"/index.php/wap/\">返回首页</a></p>");
    }

    private Reply cartPage(String ssid) {
        JSONObject m = loggedIn(ssid);
        String who = m == null ? "您还没有登录。" : esc(m.optString("name").isEmpty() ? m.optString("user_name") : m.optString("name")) + "的购物车";
        JSONObject cart = o("items", m == null ? null : m.optJSONArray("cart"));
        List<JSONObject> lines = orderLines(cart);
        String body = lines.isEmpty() ? "<p>购物车是空的。</p>" : lineTable(lines) + "<p>合计：¥" + money(orderTotal(cart)) + "</p>";
        return html(200, "购物车", "<h1>购物车</h1><p>" + who + "</p>" + body);
    }

    private Reply articleListing(String keyword) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JSONObject a : articles(keyword)) {
            b.append("<li><a href=\"/content-18-").append(a.optInt("id")).append("-1.html\">").append(esc(a.optString("title"))).append("</a></li>");
        }
        return html(200, "资讯", b.append("</ul>").toString());
    }

    private Reply articlePage(String id) {
        JSONObject a = find(data.optJSONArray("articles"), "id", id);
        if (a == null) return html(404, "文章不存在", "<p>文章不存在</p>");
        return html(200, a.optString("title"), "<h1>" + esc(a.optString("title")) + "</h1><p>" + esc(a.optString("text")) + "</p>");
    }

    private Reply payPage(String orderId) {
        JSONObject ord = null;
        for (JSONObject m : list(members())) if (ord == null) ord = find(m.optJSONArray("orders"), "order_id", orderId);
        if (ord == null) return html(404, "订单不存在", "<p>订单不存在</p>");
        return html(200, "支付订单", "<h1>订单 " + esc(orderId) + "</h1>" + lineTable(orderLines(ord)) + "<p>应付总额：¥"
                + money(orderTotal(ord)) + "</p><p>此页面不进行实际支付。</p>");
    }

    /** The product lines as a table of name, unit price and count. */
    private static String lineTable(List<JSONObject> lines) {
        StringBuilder b = new StringBuilder("<table><tr><th>商品</th><th>单价</th><th>数量</th></tr>");
        for (JSONObject line : lines) {
            b.append("<tr><td>").append(esc(line.optString("name"))).append("</td><td>¥").append(money(line.optDouble("price")))
                    .append("</td><td>").append(line.optInt("nums")).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    // ---- state lookups ----

    private JSONArray members() { return data.optJSONArray("members"); }

    private JSONArray products() { return data.optJSONArray("products"); }

    private JSONObject member(String key, String value) { return find(members(), key, value); }

    private JSONObject product(int id) { return find(products(), "product_id", String.valueOf(id)); }

    private static JSONObject find(JSONArray arr, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : list(arr)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static void remove(JSONArray arr, JSONObject item) {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.opt(i) == item) {
                arr.remove(i);
                return;
            }
        }
    }

    private static List<JSONObject> list(JSONArray arr) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) if (arr.optJSONObject(i) != null) out.add(arr.optJSONObject(i));
        return out;
    }

    // ---- small helpers ----

    private static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject o(Object... kv) { return put(new JSONObject(), kv); }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject out = new JSONObject();
        for (String k : keys) put(out, k, src.opt(k) == null ? "" : src.opt(k));
        return out;
    }

    private static boolean blank(Map<String, String> p, String... keys) {
        for (String k : keys) if (nz(p.get(k)).trim().isEmpty()) return true;
        return false;
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    private Color randomColor(int base) { return new Color(base + rnd.nextInt(100), base + rnd.nextInt(100), base + rnd.nextInt(100)); }

    private String randomHex() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(Character.forDigit(rnd.nextInt(16), 16));
        return b.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static Reply done(JSONObject dataObj) { return json(o("code", 0, "message", "", "data", dataObj)); }

    private static Reply err(int code, String message) { return json(o("code", code, "message", message, "data", "")); }

    private static Reply succ(Object dataObj) { return json(o("rsp", "succ", "res", "", "data", dataObj)); }

    private static Reply fail(String res) { return json(o("rsp", "fail", "res", res, "data", "")); }

    private static Reply json(JSONObject o) { return new Reply(200, JSON_TYPE, o.toString().getBytes(StandardCharsets.UTF_8)); }

    private static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    private static Reply html(int status, String title, String body) {
        return new Reply(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
