package com.selnolin.zhonghang.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地替代服务端：一个接口 /NewsInterface/PhoneApp.ashx（表单字段 action 指定操作），
 * 其余 GET 路径从 files/ 目录取文件。数据在启动时从 data.json 读入，用户与提交内容只保存在内存中。
 * Only org.json methods that exist both in org.json:json and in Android's copy are used.
 */
public class StubServer {

    static final int PAGE_SIZE = 10;
    static final String ENDPOINT = "/NewsInterface/PhoneApp.ashx";

    private final HttpServer server;
    private final ExecutorService pool;
    private final File filesDir;
    /** The data file as loaded, with what the app sends kept in it; tests may change it. */
    public final JSONObject store;
    private final JSONArray users;
    /** What the forms sent (needs, feedback, VIP applications), each as its fields; tests read them here. */
    public final JSONArray submissions = new JSONArray();
    /** The SMS codes sent, by phone: what the user reads on the phone; tests read them here. */
    public final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId;
    private int uploads;

    private StubServer(int port, File dataFile) throws Exception {
        store = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files").getCanonicalFile();
        users = store.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            nextUserId = Math.max(nextUserId, Integer.parseInt(users.optJSONObject(i).optString("Id")));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** port 0 = any free port. The data file is -Dstub.data or stubs/server/data.json. */
    public static StubServer start(int port) throws IOException {
        try {
            return new StubServer(port, new File(System.getProperty("stub.data", "stubs/server/data.json")));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.equals(ENDPOINT)) {
                JSONObject answer;
                synchronized (this) {
                    answer = action(p);
                }
                send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/share")) {
                sharePage(ex, p);
            } else {
                File f = new File(filesDir, path).getCanonicalFile();
                if (!f.getPath().startsWith(filesDir.getPath() + File.separator) || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Query string and form body (application/x-www-form-urlencoded, UTF-8) together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".html")) return "text/html;charset=utf-8";
        return "application/octet-stream";
    }

    /** The page behind the share links (Url / shareUrl): title and content of the item. */
    private void sharePage(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONObject item;
        String title, content;
        synchronized (this) {
            String t = arg(p, "type"), id = arg(p, "id");
            if (t.equals("news")) {
                item = find(list("news"), "Id", id);
                title = "MainTitle";
                content = "Content";
            } else if (t.equals("case")) {
                item = find(list("cases"), "CId", id);
                title = "CTitle";
                content = "Content";
            } else if (t.equals("ex")) {
                item = find(list("exhibitions"), "Id", id);
                title = "Ctitle";
                content = "CommContent";
            } else {
                item = find(issues(), "PerId", id);
                title = "Title";
                content = "Content";
            }
        }
        if (item == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + item.optString(title)
                + "</title></head><body><h3>" + item.optString(title) + "</h3>" + item.optString(content) + "</body></html>";
        send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- 接口

    private JSONObject action(Map<String, String> p) throws Exception {
        String action = arg(p, "action");
        switch (action) {
            // 账户
            case "get_phonecode_new": return phoneCode(p);
            case "register_new": return register(p);
            case "login_new": return login(p);
            case "getUser": {
                JSONObject u = user(p);
                return u == null ? fail("用户不存在/No such user") : ok("成功/Success", userData(u));
            }
            case "updateInfo": return updateInfo(p);
            case "updatePwd": return updatePwd(p);
            case "ModifyPwd": return modifyPwd(p);
            case "loginout": return user(p) == null ? fail("用户不存在/No such user") : ok("已退出/Logged out", "");
            case "getVipHistory": {
                JSONObject u = user(p);
                return u == null ? fail("用户不存在/No such user") : ok("成功/Success", obj("vipStatus", u.optString("Vip")));
            }
            case "applicatinVip_new": return applyVip(p);
            // 首页、资讯
            case "showImg": return ok("成功/Success", list("launchAd"));
            case "huikan": return ok("成功/Success", obj("isshow", store.optString("huikan")));
            case "checkversion": return ok("发现新版本/New version", store.optJSONObject("version"));
            case "getSetUp": return ok("成功/Success", obj("Tel", store.optString("tel")));
            case "getArticle": {
                String c = store.optJSONObject("articles").optString(arg(p, "ArticleType"), null);
                return c == null ? fail("文章不存在/No such article") : ok("成功/Success", arr(obj("Content", c)));
            }
            case "loadBroad": return ok("成功/Success", pickAll(list("banners"), "Id", "Picture"));
            case "loadLeft": return ok("成功/Success", pickAll(list("notices"), "Id", "Title"));
            case "getNewsList":
                return page(p, pickAll(list("news"), "Id", "MainTitle", "SubTitle", "SmallPicture", "PublishTime"));
            case "topList": {
                // flage 0 = 头条 (Top 1)，1 = 资讯 (Top 0)
                JSONArray out = new JSONArray();
                String top = arg(p, "flage").equals("0") ? "1" : "0";
                for (JSONObject n : each(list("news"))) {
                    if (n.optString("Top").equals(top)) {
                        out.put(pick(n, "Id", "MainTitle", "SubTitle", "SmallPicture", "PublishTime"));
                    }
                }
                return page(p, out);
            }
            case "newsDetail": return detail(list("news"), "Id", arg(p, "NewsId"), "Id", "MainTitle", "SubTitle", "PublishTime", "Content");
            case "noticeDetail": return detail(list("notices"), "Id", arg(p, "NoticeId"), "Id", "Title", "SysCreateTime", "Content");
            case "scanDetail": return detail(list("banners"), "Id", arg(p, "Id"), "Id", "Title", "Time", "Content");
            case "MainSearch": {
                if (user(p) == null) return fail("请先登录/Please log in");
                return page(p, pdfs(allPdfs(), arg(p, "KeyWord")));
            }
            // 会议
            case "brandExhibition": return ok("成功/Success", list("brands"));
            case "ExhibitionList_V3": {
                String brand = arg(p, "brandId");
                if (find(list("brands"), "brandId", brand) == null) return fail("品牌不存在/No such brand");
                JSONArray out = new JSONArray();
                for (JSONObject e : each(list("exhibitions"))) {
                    if (e.optString("brandId").equals(brand)) {
                        out.put(pick(e, "Id", "Title=Ctitle", "EnglishTilte=Etitle", "SmallPic", "SysCreateTime"));
                    }
                }
                return page(p, out);
            }
            case "ExhiTextImg": {
                JSONObject e = find(list("exhibitions"), "Id", arg(p, "ExId"));
                if (e == null) return fail("会议不存在/No such conference");
                return ok("成功/Success", arr(pick(e, "Id", "Ctitle", "Etitle", "TopImg", "Place", "Time", "CommContent",
                        "SponsorUrl", "SceneUrl", "ForumUrl", "dianziUrl", "imgSrc")));
            }
            case "ExhiPdfs": {
                JSONObject e = find(list("exhibitions"), "Id", arg(p, "ExId"));
                if (e == null) return fail("会议不存在/No such conference");
                if (user(p) == null) return fail("请先登录/Please log in");
                return ok("成功/Success", pdfs(e.optJSONArray("pdfs"), arg(p, "KeyWord")));
            }
            case "submitBack_new": return submitBack(p);
            case "shareEx": {
                JSONObject e = find(list("exhibitions"), "Id", arg(p, "ExId"));
                if (e == null) return fail("会议不存在/No such conference");
                return ok("成功/Success", obj("Url", "/share?type=ex&id=" + e.optString("Id"),
                        "Title", e.optString("Ctitle"), "Content", e.optString("Etitle")));
            }
            // 期刊
            case "getMagazineList": {
                JSONArray out = new JSONArray();
                for (JSONObject m : each(list("magazines"))) {
                    if (m.optString("MagName").toLowerCase().contains(arg(p, "Name").toLowerCase())) {
                        out.put(pick(m, "MagId", "MagName", "SmallPic"));
                    }
                }
                return page(p, out);
            }
            case "magezineList": {
                JSONObject m = find(list("magazines"), "MagId", arg(p, "MagId"));
                if (m == null) return fail("期刊不存在/No such magazine");
                return page(p, pickAll(m.optJSONArray("issues"), "PerId", "PerPic", "Title", "PerDes"));
            }
            case "PerDetail": {
                JSONObject i = find(issues(), "PerId", arg(p, "PerId"));
                if (i == null) return fail("期刊不存在/No such issue");
                return ok("成功/Success", arr(pick(i, "SmallPic=PerPic", "Title", "Des=PerDes", "Lan", "Cycle", "Press",
                        "Time", "Host", "Content", "Pdf")));
            }
            case "sharePdf": {
                JSONObject i = find(issues(), "PerId", arg(p, "PerId"));
                if (i == null) return fail("期刊不存在/No such issue");
                return ok("成功/Success", obj("shareUrl", "/share?type=pdf&id=" + i.optString("PerId")));
            }
            // 供应商案例、产品需求
            case "getCaseList": return page(p, pickAll(list("cases"), "CId", "CTitle", "CsubTitle", "CSmallPic"));
            case "getCaseDetal": {
                JSONObject c = find(list("cases"), "CId", arg(p, "CaseId"));
                if (c == null) return fail("案例不存在/No such case");
                return ok("成功/Success", arr(pick(c, "Ctitle=CTitle", "Time", "Content")));
            }
            case "shareInfo": {
                // type 1 = 案例，0 / 2 = 资讯
                boolean isCase = arg(p, "type").equals("1");
                JSONObject i = isCase ? find(list("cases"), "CId", arg(p, "InfoId")) : find(list("news"), "Id", arg(p, "InfoId"));
                if (i == null) return fail("内容不存在/No such item");
                return ok("成功/Success", isCase
                        ? obj("Url", "/share?type=case&id=" + i.optString("CId"), "title", i.optString("CTitle"), "content", i.optString("CsubTitle"))
                        : obj("Url", "/share?type=news&id=" + i.optString("Id"), "title", i.optString("MainTitle"), "content", i.optString("SubTitle")));
            }
            case "ProductFirst": return ok("成功/Success", pickAll(list("categories"), "TypeId", "Name"));
            case "ProductSecond": {
                JSONObject c = find(list("categories"), "TypeId", arg(p, "FirstId"));
                return c == null ? fail("分类不存在/No such category") : ok("成功/Success", pickAll(c.optJSONArray("children"), "TypeId", "Name"));
            }
            case "ProductThird": {
                JSONObject c = find(children(list("categories")), "TypeId", arg(p, "SecondId"));
                return c == null ? fail("分类不存在/No such category") : ok("成功/Success", pickAll(c.optJSONArray("children"), "TypeId", "Name"));
            }
            case "submitProduct_new": return submitProduct(p);
            default: return fail("未知操作/Unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- 账户

    private JSONObject phoneCode(Map<String, String> p) {
        String phone = arg(p, "UserPhone");
        if (phone.isEmpty()) return fail("请输入手机号/Please enter your number");
        boolean known = find(users, "Phone", phone) != null;
        if (arg(p, "type").equals("0") && known) return fail("该手机号已注册/This number is already registered");
        if (arg(p, "type").equals("1") && !known) return fail("该手机号未注册/This number is not registered");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        return ok("验证码已发送/Code sent", obj("vilidCode", code));
    }

    private JSONObject register(Map<String, String> p) {
        String phone = arg(p, "UserPhone");
        String missing = missing(p, "CompanyName", "UserName", "UserPhone", "Code", "PassWord", "Umail");
        if (missing != null) return fail("请填写完整/Missing " + missing);
        if (find(users, "Phone", phone) != null) return fail("该手机号已注册/This number is already registered");
        if (!arg(p, "Code").equals(codes.get(phone))) return fail("验证码错误/Wrong verification code");
        codes.remove(phone);
        JSONObject u = newUser(arg(p, "Type"), arg(p, "UserName"), "");
        set(u, "Phone", phone);
        set(u, "PassWord", arg(p, "PassWord"));
        set(u, "Company", arg(p, "CompanyName"));
        set(u, "Email", arg(p, "Umail"));
        return ok("注册成功/Registered", userData(u));
    }

    /** LoginType 0 = 手机号+密码，1 = 微信 (Wxcode)，2 = 领英 (Ly)；第三方首次登录即建号。 */
    private JSONObject login(Map<String, String> p) {
        String type = arg(p, "LoginType");
        if (type.equals("0")) {
            JSONObject u = find(users, "Phone", arg(p, "UserPhone"));
            if (u == null || arg(p, "PassWord").isEmpty() || !u.optString("PassWord").equals(arg(p, "PassWord"))) {
                return fail("手机号或密码错误/Wrong number or password");
            }
            return ok("登录成功/Logged in", userData(u));
        }
        String key = type.equals("1") ? "Wxcode" : type.equals("2") ? "Ly" : null;
        if (key == null) return fail("登录方式错误/Unknown login type");
        String account = arg(p, key);
        if (account.isEmpty()) return fail("授权失败/Authorization failed");
        JSONObject u = find(users, key, account);
        if (u == null) {
            u = newUser("0", arg(p, "NickName"), arg(p, "image"));
            set(u, key, account);
        }
        return ok("登录成功/Logged in", userData(u));
    }

    private JSONObject newUser(String type, String name, String picture) {
        JSONObject u = obj("Id", String.valueOf(++nextUserId), "Phone", "", "PassWord", "", "Name", name, "Company", "",
                "Position", "", "Email", "", "Picture", picture, "Type", type, "Vip", "0", "Wxcode", "", "Ly", "");
        users.put(u);
        return u;
    }

    private JSONObject updateInfo(Map<String, String> p) throws IOException {
        JSONObject u = user(p);
        if (u == null) return fail("用户不存在/No such user");
        JSONObject other = find(users, "Phone", arg(p, "UserPhone"));
        if (other != null && other != u) return fail("该手机号已注册/This number is already registered");
        String img = arg(p, "img");
        if (!img.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(img.startsWith("data:") ? img.substring(img.indexOf(',') + 1) : img);
            } catch (IllegalArgumentException e) {
                return fail("图片格式错误/Bad image");
            }
            boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            String path = "/upload/u" + u.optString("Id") + "-" + (++uploads) + (png ? ".png" : ".jpg");
            File f = new File(filesDir, path);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), bytes);
            set(u, "Picture", path);
        }
        String[][] fields = {{"UserName", "Name"}, {"UserPhone", "Phone"}, {"CompanyName", "Company"},
                {"Position", "Position"}, {"Email", "Email"}};
        for (String[] f : fields) {
            if (!arg(p, f[0]).isEmpty()) set(u, f[1], arg(p, f[0]));
        }
        return ok("修改成功/Saved", userData(u));
    }

    private JSONObject updatePwd(Map<String, String> p) {
        String phone = arg(p, "UserPhone");
        JSONObject u = find(users, "Phone", phone);
        if (u == null) return fail("该手机号未注册/This number is not registered");
        if (arg(p, "Code").isEmpty() || !arg(p, "Code").equals(codes.get(phone))) return fail("验证码错误/Wrong verification code");
        if (arg(p, "NewPwd").isEmpty()) return fail("请输入新密码/Please enter the new password");
        codes.remove(phone);
        set(u, "PassWord", arg(p, "NewPwd"));
        return ok("密码已重置/Password reset", "");
    }

    private JSONObject modifyPwd(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return fail("用户不存在/No such user");
        if (!u.optString("PassWord").equals(arg(p, "OldPwd"))) return fail("旧密码错误/Wrong old password");
        if (arg(p, "NewPwd").isEmpty() || !arg(p, "NewPwd").equals(arg(p, "AgreePwd"))) return fail("两次密码不一致/Passwords differ");
        set(u, "PassWord", arg(p, "NewPwd"));
        return ok("修改成功/Password changed", "");
    }

    /** Vip: 0 未申请，1 审核中，2 VIP，3 未通过；申请后为审核中，没有接口会批准。 */
    private JSONObject applyVip(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return fail("用户不存在/No such user");
        String missing = missing(p, "Name", "Phone", "Company", "Position", "Email");
        if (missing != null) return fail("请填写完整/Missing " + missing);
        if (u.optString("Vip").equals("2")) return fail("您已是VIP/You are already a VIP user");
        if (u.optString("Vip").equals("1")) return fail("您的资料正在审核中/Your application is under review");
        set(u, "Vip", "1");
        submit(p);
        return ok("提交成功，请等待审核/Submitted, please wait for the review", "");
    }

    private JSONObject userData(JSONObject u) {
        String vip = u.optString("Vip").equals("2") ? "1" : "0";
        return obj("Id", u.optString("Id"), "Phone", u.optString("Phone"), "Name", u.optString("Name"),
                "Company", u.optString("Company"), "Position", u.optString("Position"), "Email", u.optString("Email"),
                "Picture", u.optString("Picture"), "Status", vip, "VipStatus", vip, "Type", u.optString("Type"));
    }

    private JSONObject user(Map<String, String> p) {
        return find(users, "Id", arg(p, "UserId"));
    }

    // ---------------------------------------------------------------- 提交

    private JSONObject submitProduct(Map<String, String> p) {
        if (user(p) == null) return fail("请先登录/Please log in");
        String missing = missing(p, "Name", "CName", "Phone", "Email", "SelcetId", "Message");
        if (missing != null) return fail("请填写完整/Missing " + missing);
        if (find(children(children(list("categories"))), "TypeId", arg(p, "SelcetId")) == null) {
            return fail("分类不存在/No such category");
        }
        submit(p);
        return ok("提交成功/Submitted", "");
    }

    private JSONObject submitBack(Map<String, String> p) {
        if (user(p) == null) return fail("请先登录/Please log in");
        if (find(list("exhibitions"), "Id", arg(p, "ExId")) == null) return fail("会议不存在/No such conference");
        String missing = missing(p, "UserName", "Company", "Phone", "Email", "Message");
        if (missing != null) return fail("请填写完整/Missing " + missing);
        submit(p);
        return ok("提交成功/Submitted", "");
    }

    private void submit(Map<String, String> p) {
        JSONObject s = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) set(s, e.getKey(), e.getValue());
        submissions.put(s);
    }

    // ---------------------------------------------------------------- 数据

    private JSONArray list(String name) {
        return store.optJSONArray(name);
    }

    /** 所有期刊的各期 */
    private JSONArray issues() {
        JSONArray out = new JSONArray();
        for (JSONObject m : each(list("magazines"))) {
            for (JSONObject i : each(m.optJSONArray("issues"))) out.put(i);
        }
        return out;
    }

    private static JSONArray children(JSONArray categories) {
        JSONArray out = new JSONArray();
        for (JSONObject c : each(categories)) {
            for (JSONObject s : each(c.optJSONArray("children"))) out.put(s);
        }
        return out;
    }

    /** 会议资料与各期期刊，同样的 id / PdfDes / PdfName 形式 */
    private JSONArray allPdfs() {
        JSONArray out = new JSONArray();
        for (JSONObject e : each(list("exhibitions"))) {
            for (JSONObject f : each(e.optJSONArray("pdfs"))) out.put(f);
        }
        for (JSONObject i : each(issues())) {
            out.put(obj("id", i.optString("PerId"), "PdfDes", i.optString("Title") + " " + i.optString("PerDes"),
                    "PdfName", i.optString("Pdf")));
        }
        return out;
    }

    private static JSONArray pdfs(JSONArray all, String keyword) {
        JSONArray out = new JSONArray();
        for (JSONObject f : each(all)) {
            if (f.optString("PdfDes").toLowerCase().contains(keyword.toLowerCase())) {
                out.put(pick(f, "id", "PdfDes", "PdfName"));
            }
        }
        return out;
    }

    private static JSONObject detail(JSONArray items, String idKey, String id, String... keys) {
        JSONObject o = find(items, idKey, id);
        return o == null ? fail("内容不存在/No such item") : ok("成功/Success", pick(o, keys));
    }

    /** 分页：pageIndex 或 PageIndex，从 1 开始；空页返回 msgcode 0。 */
    private static JSONObject page(Map<String, String> p, JSONArray items) {
        int index;
        try {
            index = Integer.parseInt(p.containsKey("PageIndex") ? arg(p, "PageIndex") : arg(p, "pageIndex"));
        } catch (NumberFormatException e) {
            index = 1;
        }
        JSONArray out = new JSONArray();
        for (int i = Math.max(index - 1, 0) * PAGE_SIZE; i < items.length() && out.length() < PAGE_SIZE; i++) {
            out.put(items.opt(i));
        }
        if (out.length() == 0) return fail(index <= 1 ? "暂无数据/No data" : "没有更多了/No more");
        return ok("成功/Success", out);
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        if (items == null || value.isEmpty()) return null;
        for (JSONObject o : each(items)) {
            if (o.optString(key).equals(value)) return o;
        }
        return null;
    }

    private static Iterable<JSONObject> each(JSONArray items) {
        return () -> new Iterator<JSONObject>() {
            int i;

            public boolean hasNext() {
                return items != null && i < items.length();
            }

            public JSONObject next() {
                return items.optJSONObject(i++);
            }
        };
    }

    /** Copies keys; "Out=In" copies In under the name Out. */
    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            String[] kk = k.split("=");
            Object v = src.opt(kk[kk.length - 1]);
            set(o, kk[0], v == null ? "" : v);
        }
        return o;
    }

    private static JSONArray pickAll(JSONArray items, String... keys) {
        JSONArray out = new JSONArray();
        for (JSONObject o : each(items)) out.put(pick(o, keys));
        return out;
    }

    private static String missing(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (arg(p, k).isEmpty()) return k;
        }
        return null;
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static JSONObject ok(String msg, Object data) {
        return obj("msgcode", 1, "msg", msg, "data", data);
    }

    private static JSONObject fail(String msg) {
        return obj("msgcode", 0, "msg", msg);
    }

    private static JSONArray arr(Object item) {
        JSONArray a = new JSONArray();
        a.put(item);
        return a;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    // Android's JSONObject.put declares a checked JSONException, org.json's does not
    private static void set(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
