/*
 * Stands in for the app's PHP backend, which can't be had (see shared/backend.md).
 * Plain JDK: com.sun.net.httpserver, state in memory, seeded at start. Every reply is computed
 * from the state and the request. Run with: java stubs/server/BackendServer.java [port]
 * (port 0 or none picks a free one; the first line on stdout names it). The SMS gateway is
 * stood in for by printing "SMS <phone>: <code>" on stdout.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    static final Object LOCK = new Object();
    static final Random RND = new Random();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** The profile fields, named as user_info.php replies them and user_edit.php takes them. */
    static final String[] PROFILE = {"user_name", "user_img", "user_sex", "user_birthday", "user_introduce",
            "user_school", "user_hope", "user_bloodtype", "user_horoscope", "user_place", "user_interest",
            "user_height", "user_weight"};
    static final String[] HOPES = {"演员", "歌手", "模特", "主持人", "导演", "编剧", "舞者", "摄影师"};
    static final String[] HOROSCOPES = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    static final String[] BLOODTYPES = {"A", "B", "O", "AB"};

    static class User { int id; String phone, passwd; Map<String, String> p = new LinkedHashMap<>(); }
    /** A 星光大道 entry: the uploader's profile as it was at upload time, images as server paths. */
    static class Entry { int id, userId; Map<String, String> f = new LinkedHashMap<>(); List<String> imgs = new ArrayList<>(); Set<Integer> likes = new LinkedHashSet<>(); }
    static class Comment { int id, entryId, userId; String text, createtime; }
    static class Activity { String id, name, status, img; }
    static class Ad { int id; String name, img, text; }
    static class Cycle { int id; String title, start, end; List<Story> stories = new ArrayList<>(); }
    static class Story { int id, cycleId; String name, guide, content; }
    /** A continuation written for a story; top "1" when chosen for the TOP list. */
    static class Piece { int id, storyId, userId; String content, createtime, top; }
    static class Blob { byte[] data; String type; Blob(byte[] d, String t) { data = d; type = t; } }

    static final TreeMap<Integer, User> users = new TreeMap<>();
    static final TreeMap<Integer, Entry> entries = new TreeMap<>();
    static final TreeMap<Integer, Comment> comments = new TreeMap<>();
    static final List<Activity> activities = new ArrayList<>();
    static final List<Ad> ads = new ArrayList<>();
    static final TreeMap<Integer, Cycle> cycles = new TreeMap<>();
    static final TreeMap<Integer, Story> stories = new TreeMap<>();
    static final TreeMap<Integer, Piece> pieces = new TreeMap<>();
    static final Map<String, Blob> files = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();   // phone|tag -> latest code
    static final Set<String> verified = new HashSet<>();           // phones verified for sign-up
    static int nextUser = 1, nextEntry = 1, nextComment = 1, nextPiece = 1, nextFile = 1;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
        seed();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("BackendServer listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    // ------------------------------------------------------------------ requests

    static class Upload { String filename, type; byte[] data; }

    static class Req {
        String host;
        Map<String, String> p = new HashMap<>();
        Map<String, Upload> files = new HashMap<>();
        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int num(String k, int def) { try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return def; } }
        String url(String path) {
            if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
            return "http://" + host + path;
        }
    }

    static final String JSON = "application/json; charset=utf-8";

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            int up = path.indexOf("/uploads/");
            if (up >= 0) {
                Blob b;
                synchronized (LOCK) { b = files.get(URLDecoder.decode(path.substring(up), StandardCharsets.UTF_8)); }
                if (b == null) send(ex, 404, "text/plain; charset=utf-8", "not found");
                else send(ex, 200, b.type, b.data);
                return;
            }
            Req r = parse(ex);
            System.err.println(ex.getRequestMethod() + " " + path + " " + r.p.keySet() + r.files.keySet());
            Object reply;
            synchronized (LOCK) { reply = route(path.substring(path.lastIndexOf('/') + 1), r); }
            if (reply == null) send(ex, 404, JSON, json(fail("404", "接口不存在")));
            else if (reply instanceof String) send(ex, 200, "text/html; charset=utf-8", (String) reply);
            else send(ex, 200, JSON, json(reply));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, JSON, json(fail("500", "服务器错误"))); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host != null && !host.isEmpty() ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        formDecode(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, r);
        } else if (body.length > 0) {
            formDecode(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    static void formDecode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    /** Splits a multipart/form-data body into fields (into r.p) and files (into r.files). */
    static void multipart(byte[] body, String type, Req r) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next);
            String name = null, filename = null, ctype = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    Upload u = new Upload();
                    u.filename = filename; u.type = ctype; u.data = data;
                    r.files.put(name, u);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    static String headerParam(String line, String key) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ routing

    static Object route(String name, Req r) {
        switch (name) {
            case "sms_get.php": return smsGet(r);
            case "sms_auth.php": return smsAuth(r);
            case "signup.php": return signup(r);
            case "login.php": return login(r);
            case "forget_passwd.php": return forgetPasswd(r);
            case "edit_passwd.php": return editPasswd(r);
            case "user_info.php": return userInfo(r);
            case "user_edit.php": return userEdit(r);
            case "activity_list.php": return activityList(r);
            case "activitytop_list.php": return activityTopList(r);
            case "cycle_list.php": return cycleList(r);
            case "content_commit.php": return contentCommit(r);
            case "myactivity_list.php": return myActivityList(r);
            case "conent_delete.php": return contentDelete(r);
            case "topcycle_list.php": return topCycleList(r);
            case "topcycle_detail.php": return topCycleDetail(r);
            case "xgdd_list.php": return xgddList(r);
            case "xgdd_detail.php": return xgddDetail(r);
            case "zan.php": return zan(r);
            case "comment_list.php": return commentList(r);
            case "comment_commit.php": return commentCommit(r);
            case "photo_upload.php": return photoUpload(r);
            case "myxgdd_list.php": return myXgddList(r);
            case "xgdd_delete.php": return xgddDelete(r);
            case "mycomment_list.php": return myCommentList(r, false);
            case "replycomment_list.php": return myCommentList(r, true);
            case "comment_delete.php": return commentDelete(r);
            case "about.php": return aboutPage();
            case "agreement.php": return agreementPage();
            case "ad.php": return adPage(r);
            case "share.php": return sharePage(r);
            case "topshare.php": return topSharePage(r);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ account

    static boolean validPhone(String phone) { return phone.matches("1\\d{10}"); }

    static User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    static User byId(String id) {
        try { return users.get(Integer.parseInt(id)); } catch (NumberFormatException e) { return null; }
    }

    static Object smsGet(Req r) {
        String phone = r.p("phone"), tag = r.p("tag").isEmpty() ? "0" : r.p("tag");
        if (!validPhone(phone)) return fail("手机号格式错误");
        if (tag.equals("0") && byPhone(phone) != null) return fail("该手机号已注册");
        if (tag.equals("1") && byPhone(phone) == null) return fail("手机号未注册");
        if (!tag.equals("0") && !tag.equals("1")) return fail("参数错误");
        String code = String.format("%06d", RND.nextInt(1000000));
        smsCodes.put(phone + "|" + tag, code);
        System.out.println("SMS " + phone + ": " + code);
        System.out.flush();
        return ok("验证码已发送");
    }

    static Object smsAuth(Req r) {
        String phone = r.p("phone"), tag = r.p("tag").isEmpty() ? "0" : r.p("tag");
        String code = smsCodes.get(phone + "|" + tag);
        if (code == null || !code.equals(r.p("smscode"))) return fail("验证码错误");
        if (tag.equals("0")) verified.add(phone);
        return ok("验证成功");
    }

    static Object signup(Req r) {
        String phone = r.p("phone"), passwd = r.p("passwd").toLowerCase();
        if (byPhone(phone) != null) return fail("该手机号已注册");
        if (!verified.contains(phone)) return fail("请先验证手机号");
        if (passwd.isEmpty()) return fail("密码不能为空");
        User u = addUser(phone, passwd);
        verified.remove(phone);
        smsCodes.remove(phone + "|0");
        return ok("注册成功", "user_id", u.id);
    }

    static Object login(Req r) {
        User u = byPhone(r.p("tel"));
        if (u == null) return fail("手机号未注册");
        if (!u.passwd.equals(r.p("passwd").toLowerCase())) return fail("密码错误");
        return ok("登录成功", "user_id", u.id);
    }

    static Object forgetPasswd(Req r) {
        String phone = r.p("phone"), passwd = r.p("passwd").toLowerCase();
        User u = byPhone(phone);
        if (u == null) return fail("手机号未注册");
        String code = smsCodes.get(phone + "|1");
        if (code == null || !code.equals(r.p("code"))) return fail("验证码错误");
        if (passwd.isEmpty()) return fail("密码不能为空");
        u.passwd = passwd;
        smsCodes.remove(phone + "|1");
        return ok("密码修改成功");
    }

    static Object editPasswd(Req r) {
        User u = byId(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        if (!u.passwd.equals(r.p("old_passwd").toLowerCase())) return fail("原密码错误");
        if (r.p("passwd").isEmpty()) return fail("新密码不能为空");
        u.passwd = r.p("passwd").toLowerCase();
        return ok("密码修改成功");
    }

    static Object userInfo(Req r) {
        User u = byId(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        Map<String, Object> m = ok("获取成功");
        for (String k : PROFILE) m.put(k, k.equals("user_img") ? r.url(u.p.get(k)) : u.p.get(k));
        m.put("list", choices(HOPES));
        m.put("xzlist", choices(HOROSCOPES));
        m.put("xxlist", choices(BLOODTYPES));
        return m;
    }

    static List<Object> choices(String[] names) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < names.length; i++) l.add(m("id", i + 1, "name", names[i]));
        return l;
    }

    static Object userEdit(Req r) {
        User u = byId(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        for (String k : PROFILE) if (r.p.containsKey(k) && !k.equals("user_img")) u.p.put(k, r.p(k));
        return ok("修改成功");
    }

    // ------------------------------------------------------------------ activities, story relay, TOP

    static Map<String, Object> activityJson(Req r, Activity a) {
        return m("activityid", a.id, "activityname", a.name, "status", a.status, "imgurl", r.url(a.img));
    }

    static Object activityList(Req r) {
        List<Object> adl = new ArrayList<>(), acts = new ArrayList<>();
        for (Ad a : ads) adl.add(m("name", a.name, "imgurl", r.url(a.img), "linkurl", r.url("/ad.php?id=" + a.id)));
        for (int i = activities.size() - 1; i >= 0; i--) acts.add(activityJson(r, activities.get(i)));
        return ok("获取成功", "adlist", adl, "acticitylist", acts);
    }

    static Object activityTopList(Req r) {
        List<Object> acts = new ArrayList<>();
        boolean anyTop = !topCycles().isEmpty();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (a.id.equals("2") && anyTop) acts.add(activityJson(r, a));
        }
        return ok("获取成功", "acticitylist", acts);
    }

    static Object cycleList(Req r) {
        List<Object> l = new ArrayList<>();
        for (Cycle c : cycles.descendingMap().values()) {
            List<Object> sl = new ArrayList<>();
            for (Story s : c.stories)
                sl.add(m("storyid", s.id, "storyname", s.name, "guide", s.guide, "content", s.content));
            l.add(m("cycleid", c.id, "title", c.title, "starttime", c.start, "endtime", c.end, "list", sl));
        }
        return ok("获取成功", "list", l);
    }

    static Object contentCommit(Req r) {
        User u = byId(r.p("user_id"));
        if (u == null) return fail("请先登录");
        Story s = stories.get(r.num("storyid", -1));
        if (s == null) return fail("故事不存在");
        if (r.p("content").isEmpty()) return fail("续写内容不能为空");
        Piece p = addPiece(s.id, u.id, r.p("content"), now(), "0");
        return ok("提交成功", "contentid", p.id);
    }

    static Object myActivityList(Req r) {
        User u = byId(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        List<Object> l = new ArrayList<>();
        for (Piece p : pieces.descendingMap().values()) {
            if (p.userId != u.id) continue;
            Story s = stories.get(p.storyId);
            l.add(m("contentid", p.id, "cyclename", cycles.get(s.cycleId).title, "storyname", s.name,
                    "storycontent", p.content, "createtime", p.createtime, "top", p.top));
        }
        return ok("获取成功", "list", page(r, l));
    }

    static Object contentDelete(Req r) {
        Piece p = pieces.get(r.num("contentid", -1));
        if (p == null) return fail("内容不存在");
        if (p.top.equals("1")) return fail("TOP故事，不能删除!");
        pieces.remove(p.id);
        return ok("删除成功");
    }

    /** The cycles having continuations with top "1", newest first. */
    static List<Cycle> topCycles() {
        List<Cycle> l = new ArrayList<>();
        for (Cycle c : cycles.descendingMap().values())
            for (Piece p : pieces.values())
                if (p.top.equals("1") && stories.get(p.storyId).cycleId == c.id) { l.add(c); break; }
        return l;
    }

    static Object topCycleList(Req r) {
        List<Object> l = new ArrayList<>();
        for (Cycle c : topCycles()) l.add(m("cycleid", c.id, "title", c.title));
        return ok("获取成功", "list", l);
    }

    static Object topCycleDetail(Req r) {
        Cycle c = cycles.get(r.num("cycleid", -1));
        if (c == null) return fail("该期不存在");
        List<Object> l = new ArrayList<>();
        for (Piece p : pieces.descendingMap().values()) {
            Story s = stories.get(p.storyId);
            if (!p.top.equals("1") || s.cycleId != c.id) continue;
            l.add(m("title", s.name, "createtime", p.createtime, "name", displayName(users.get(p.userId)),
                    "guide", s.guide, "content", p.content));
        }
        return ok("获取成功", "shareurl", r.url("/topshare.php?cycleid=" + c.id), "list", l);
    }

    static String displayName(User u) {
        if (u == null) return "已注销用户";
        String n = u.p.get("user_name");
        return n.isEmpty() ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : n;
    }

    // ------------------------------------------------------------------ 星光大道

    static Entry entry(Req r) { return entries.get(r.num("id", -1)); }

    static int commentCount(int entryId) {
        int n = 0;
        for (Comment c : comments.values()) if (c.entryId == entryId) n++;
        return n;
    }

    static List<String> urls(Req r, List<String> paths) {
        List<String> l = new ArrayList<>();
        for (String p : paths) l.add(r.url(p));
        return l;
    }

    static Object xgddList(Req r) {
        List<Object> l = new ArrayList<>();
        for (Entry e : entries.descendingMap().values()) {
            l.add(m("id", e.id, "name", e.f.get("name"), "imgurl", e.imgs.isEmpty() ? "" : r.url(e.imgs.get(0)),
                    "bloodtype", e.f.get("bloodtype"), "horoscope", e.f.get("horoscope"), "height", e.f.get("height"),
                    "weight", e.f.get("weight"), "description", e.f.get("description"),
                    "commentnum", commentCount(e.id), "zannum", e.likes.size()));
        }
        return ok("获取成功", "list", page(r, l));
    }

    static Object xgddDetail(Req r) {
        Entry e = entry(r);
        if (e == null) return fail("作品不存在");
        Map<String, Object> m = ok("获取成功");
        for (String k : new String[]{"name", "uploaderimgurl", "bloodtype", "horoscope", "height", "weight",
                "description", "birthday", "place", "school", "interest", "createtime"})
            m.put(k, k.equals("uploaderimgurl") ? r.url(e.f.get(k)) : e.f.get(k));
        User u = byId(r.p("user_id"));
        m.put("zan", u != null && e.likes.contains(u.id) ? "1" : "0");
        m.put("zannum", e.likes.size());
        m.put("commentnum", commentCount(e.id));
        m.put("shareurl", r.url("/share.php?id=" + e.id));
        m.put("imgurl", urls(r, e.imgs));
        return m;
    }

    static Object zan(Req r) {
        Entry e = entry(r);
        if (e == null) return fail("作品不存在");
        User u = byId(r.p("user_id"));
        if (u == null) return fail("请先登录");
        boolean liked = e.likes.remove(u.id);
        if (!liked) e.likes.add(u.id);
        return ok(liked ? "已取消点赞" : "点赞成功", "zan", liked ? "0" : "1", "zannum", e.likes.size());
    }

    static Object commentList(Req r) {
        Entry e = entry(r);
        if (e == null) return fail("作品不存在");
        List<Object> l = new ArrayList<>();
        for (Comment c : comments.descendingMap().values()) {
            if (c.entryId != e.id) continue;
            User u = users.get(c.userId);
            l.add(m("id", c.id, "name", displayName(u), "headimg", u == null ? "" : r.url(u.p.get("user_img")),
                    "comment", c.text, "createtime", c.createtime));
        }
        return ok("获取成功", "commentnum", l.size(), "list", page(r, l));
    }

    static Object commentCommit(Req r) {
        Entry e = entry(r);
        if (e == null) return fail("作品不存在");
        User u = byId(r.p("user_id"));
        if (u == null) return fail("请先登录");
        if (r.p("comment").isEmpty()) return fail("评论内容不能为空");
        Comment c = addComment(e.id, u.id, r.p("comment"), now());
        return ok("评论成功", "id", c.id, "commentnum", commentCount(e.id));
    }

    static Object photoUpload(Req r) {
        User u = byId(r.p("userid"));
        if (u == null) return fail("请先登录");
        List<Upload> imgs = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            Upload f = r.files.get("imgurl[" + i + "]");
            if (f != null && f.data.length > 0) imgs.add(f);
        }
        if (imgs.isEmpty()) return fail("请选择照片");
        Entry e = addEntry(u, u.p.get("user_introduce"), now());
        for (Upload f : imgs) e.imgs.add(store("xgdd", f));
        return ok("发布成功", "id", e.id);
    }

    static Object myXgddList(Req r) {
        User u = byId(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        List<Object> l = new ArrayList<>();
        for (Entry e : entries.descendingMap().values()) {
            if (e.userId != u.id) continue;
            Map<String, Object> m = m("id", e.id);
            for (String k : new String[]{"name", "height", "weight", "bloodtype", "school", "horoscope", "createtime",
                    "birthday", "description", "interest", "place"}) m.put(k, e.f.get(k));
            m.put("imglist", urls(r, e.imgs));
            l.add(m);
        }
        return ok("获取成功", "list", page(r, l));
    }

    static Object xgddDelete(Req r) {
        Entry e = entry(r);
        if (e == null) return fail("作品不存在");
        entries.remove(e.id);
        comments.values().removeIf(c -> c.entryId == e.id);
        for (String p : e.imgs) files.remove(p);
        return ok("删除成功");
    }

    /** The comments the user wrote, or (replies) others' comments on the user's entries. */
    static Object myCommentList(Req r, boolean replies) {
        User u = byId(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        List<Object> l = new ArrayList<>();
        for (Comment c : comments.descendingMap().values()) {
            Entry e = entries.get(c.entryId);
            if (e == null) continue;
            boolean mine = replies ? e.userId == u.id && c.userId != u.id : c.userId == u.id;
            if (!mine) continue;
            l.add(m("id", c.id, "picid", e.id, "imgurl", e.imgs.isEmpty() ? "" : r.url(e.imgs.get(0)),
                    "comment", c.text, "name", displayName(users.get(c.userId)), "createtime", c.createtime));
        }
        return ok("获取成功", "list", page(r, l));
    }

    static Object commentDelete(Req r) {
        Comment c = comments.remove(r.num("id", -1));
        return c == null ? fail("评论不存在") : ok("删除成功");
    }

    // ------------------------------------------------------------------ pages

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String aboutPage() {
        return html("关于我们", "<p>黑演圈：记录校园里的表演梦想。</p><p>当前共有 " + users.size() + " 位用户、"
                + entries.size() + " 组星光大道作品。</p>");
    }

    static String agreementPage() {
        return html("用户协议", "<p>1. 请使用本人手机号注册，并妥善保管密码。</p><p>2. 上传的照片和文字须为本人所有，"
                + "不得含有违法或侵权内容。</p><p>3. 违反协议的内容将被删除。</p>");
    }

    static String adPage(Req r) {
        for (Ad a : ads) if (a.id == r.num("id", -1))
            return html(a.name, "<img src=\"" + esc(r.url(a.img)) + "\" width=\"100%\"><p>" + esc(a.text) + "</p>");
        return html("页面不存在", "<p>该活动不存在。</p>");
    }

    static String sharePage(Req r) {
        Entry e = entry(r);
        if (e == null) return html("页面不存在", "<p>该作品已删除。</p>");
        StringBuilder sb = new StringBuilder("<p>" + esc(e.f.get("description")) + "</p>");
        for (String p : e.imgs) sb.append("<img src=\"").append(esc(r.url(p))).append("\" width=\"100%\">");
        sb.append("<p>赞 ").append(e.likes.size()).append(" · 评论 ").append(commentCount(e.id)).append("</p>");
        return html("星光大道 · " + e.f.get("name"), sb.toString());
    }

    static String topSharePage(Req r) {
        Cycle c = cycles.get(r.num("cycleid", -1));
        if (c == null) return html("页面不存在", "<p>该期不存在。</p>");
        StringBuilder sb = new StringBuilder();
        for (Piece p : pieces.values()) {
            Story s = stories.get(p.storyId);
            if (!p.top.equals("1") || s.cycleId != c.id) continue;
            sb.append("<h3>").append(esc(s.name)).append("</h3><p><i>").append(esc(s.guide)).append("</i></p><p>")
                    .append(esc(p.content)).append("</p><p>—— ").append(esc(displayName(users.get(p.userId))))
                    .append(" ").append(esc(p.createtime)).append("</p>");
        }
        return html("TOP故事 · " + c.title, sb.toString());
    }

    // ------------------------------------------------------------------ JSON

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = m("recode", "0", "msg", msg);
        m.putAll(m(kv));
        return m;
    }

    static Map<String, Object> fail(String msg) { return fail("1", msg); }

    static Map<String, Object> fail(String code, String msg) { return m("recode", code, "msg", msg); }

    /** Maps become objects, collections arrays, everything else (null too) a string. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map || o instanceof Collection) {
            boolean map = o instanceof Map, first = true;
            sb.append(map ? '{' : '[');
            for (Object x : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                if (map) { str(sb, String.valueOf(((Map.Entry<?, ?>) x).getKey())); sb.append(':'); x = ((Map.Entry<?, ?>) x).getValue(); }
                write(sb, x);
            }
            sb.append(map ? '}' : ']');
        } else {
            str(sb, o == null ? "" : String.valueOf(o));
        }
    }

    static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    static <T> List<T> page(Req r, List<T> all) {
        int page = Math.max(1, r.num("page", 1));
        int count = r.num("count", 10);
        if (count <= 0) count = 10;
        long from = (long) (page - 1) * count;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + count)));
    }

    // ------------------------------------------------------------------ state helpers

    static String now() { return LocalDateTime.now().format(TIME); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static User addUser(String phone, String passwd) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.passwd = passwd;
        for (String k : PROFILE) u.p.put(k, "");
        users.put(u.id, u);
        return u;
    }

    /** A new entry with the uploader's profile as it is now. */
    static Entry addEntry(User u, String description, String createtime) {
        Entry e = new Entry();
        e.id = nextEntry++;
        e.userId = u.id;
        e.f.put("name", displayName(u));
        e.f.put("uploaderimgurl", u.p.get("user_img"));
        for (String k : new String[]{"bloodtype", "horoscope", "height", "weight", "birthday", "place", "school", "interest"})
            e.f.put(k, u.p.get("user_" + k));
        e.f.put("description", description == null ? "" : description);
        e.f.put("createtime", createtime);
        entries.put(e.id, e);
        return e;
    }

    static Comment addComment(int entryId, int userId, String text, String createtime) {
        Comment c = new Comment();
        c.id = nextComment++; c.entryId = entryId; c.userId = userId; c.text = text; c.createtime = createtime;
        comments.put(c.id, c);
        return c;
    }

    static Piece addPiece(int storyId, int userId, String content, String createtime, String top) {
        Piece p = new Piece();
        p.id = nextPiece++;
        p.storyId = storyId; p.userId = userId; p.content = content; p.createtime = createtime; p.top = top;
        pieces.put(p.id, p);
        return p;
    }

    /** Keeps an uploaded file in memory and returns the path it is served under. */
    static String store(String folder, Upload f) {
        String ext = "jpg";
        if (f.filename != null && f.filename.lastIndexOf('.') >= 0) {
            String x = f.filename.substring(f.filename.lastIndexOf('.') + 1).toLowerCase();
            if (x.matches("[a-z0-9]{1,5}")) ext = x;
        }
        String type = f.type != null && f.type.startsWith("image/") ? f.type
                : ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg";
        String path = "/uploads/" + folder + "/" + (nextFile++) + "." + ext;
        files.put(path, new Blob(f.data, type));
        return path;
    }

    // ------------------------------------------------------------------ seed images

    /** A solid-colour RGB PNG of w x h. */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int i = 0; i < raw.length; i++) {
                int x = i % (1 + 3 * w); // byte 0 of each row is the filter type, none
                raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
            ByteArrayOutputStream out = new ByteArrayOutputStream(), ihdr = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out), ih = new DataOutputStream(ihdr);
            o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ih.writeInt(w); ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    static int colourIndex = 0;

    /** Draws a seed image in the next colour of a hue wheel and returns its path. */
    static String seedImage(String path, int w, int h) {
        int i = colourIndex++;
        float hue = (i * 0.13f) % 1f, sat = 0.45f + (i % 3) * 0.15f, bri = 0.75f + (i % 2) * 0.2f;
        files.put(path, new Blob(png(w, h, java.awt.Color.HSBtoRGB(hue, sat, bri) & 0xffffff), "image/png"));
        return path;
    }

    // ------------------------------------------------------------------ seed content

    static void seed() {
        seedImage("/uploads/image/public/logo.png", 96, 96);
        String pw = md5("123456");
        String[][] people = {
                // phone, name, sex, birthday, introduce, school, hope, blood, horoscope, place, interest, height, weight
                {"13800000001", "小雨", "女", "1998-05-12", "喜欢拍照，也爱写点小故事。", "北京电影学院", "演员", "A", "双子座", "北京", "摄影、旅行", "165", "48"},
                {"13800000002", "阿杰", "男", "1997-08-03", "街舞社社长，舞台就是我的家。", "上海戏剧学院", "舞者", "O", "狮子座", "上海", "街舞、篮球", "178", "65"},
                {"13800000003", "林晓", "女", "1999-01-20", "学播音的，声音是我的名片。", "中国传媒大学", "主持人", "B", "水瓶座", "南京", "朗诵、配音", "168", "50"},
                {"13800000004", "陈默", "男", "1996-11-28", "写剧本，拍短片，偶尔客串。", "中央戏剧学院", "导演", "AB", "射手座", "成都", "电影、写作", "175", "62"},
                {"13800000005", "苏苏", "女", "2000-03-15", "唱歌跑调但依然热爱舞台。", "四川音乐学院", "歌手", "O", "双鱼座", "重庆", "唱歌、吉他", "160", "45"},
                {"13800000006", "周航", "男", "1998-09-09", "平面模特，健身爱好者。", "浙江传媒学院", "模特", "A", "处女座", "杭州", "健身、摄影", "185", "72"},
        };
        for (String[] p : people) {
            User u = addUser(p[0], pw);
            for (int k = 1; k < p.length; k++) u.p.put(PROFILE[k == 1 ? 0 : k], p[k]);
            u.p.put("user_img", seedImage("/uploads/avatar/" + u.id + ".png", 64, 64));
        }
        addUser("13800000007", pw); // registered, profile not filled in yet

        String[][] adData = {{"春季招募：校园新星计划", "报名截止前上传你的作品，就有机会登上首页推荐。"},
                {"故事接龙第三期开始啦", "本期主题“旧车站”，写下你的续篇，优秀作品将入选TOP。"}};
        for (int i = 0; i < adData.length; i++) {
            Ad a = new Ad();
            a.id = i + 1; a.name = adData[i][0]; a.text = adData[i][1];
            a.img = seedImage("/uploads/ad/" + a.id + ".png", 128, 128);
            ads.add(a);
        }

        String[][] actData = {{"1", "校园星光大道", "1"}, {"2", "故事接龙", "1"}, {"3", "毕业季摄影大赛", "0"}};
        for (String[] d : actData) {
            Activity a = new Activity();
            a.id = d[0]; a.name = d[1]; a.status = d[2];
            a.img = seedImage("/uploads/activity/" + a.id + ".png", 180, 100);
            activities.add(a);
        }

        LocalDate today = LocalDate.now();
        String[][][] cycleData = {
                {{"第一期：雨夜来客"},
                        {"敲门声", "故事发生在一个暴雨的夜晚，请续写来客的身份。", "午夜十二点，老宅的门被敲响了三下。我握着蜡烛走到门口，门外站着一个浑身湿透的女孩。"},
                        {"失踪的信", "一封寄错的信改变了主角的命运。", "信封上写着我的名字，邮戳却是二十年前的。"}},
                {{"第二期：海边的约定"},
                        {"灯塔", "灯塔看守人每晚都会点亮一盏不该亮的灯。", "岛上的灯塔早在十年前就废弃了，可每到周五，顶层总会亮起一点橘色的光。"},
                        {"漂流瓶", "捡到漂流瓶的人要完成瓶中人的心愿。", "瓶子里只有一张纸条：请替我去看一次日出。"},
                        {"退潮之后", "退潮后沙滩上露出了一样东西。", "潮水退去，沙滩上露出一截锈迹斑斑的铁链，一直延伸到海里。"}},
                {{"第三期：旧车站"},
                        {"末班车", "末班车上只剩下主角和一位奇怪的乘客。", "末班车驶出站台时，我发现对面的老人手里拿着一张明天的车票。"},
                        {"站台广播", "广播里传来了一个熟悉的声音。", "“请乘客林夏到三号站台。”我愣住了，林夏是我已经十年没用过的名字。"}},
        };
        int storyId = 1;
        for (int i = 0; i < cycleData.length; i++) {
            Cycle c = new Cycle();
            c.id = i + 1;
            c.title = cycleData[i][0][0];
            LocalDate start = today.minusDays(14L * (cycleData.length - 1 - i) + 3);
            c.start = start.format(DAY);
            c.end = start.plusDays(13).format(DAY);
            for (int j = 1; j < cycleData[i].length; j++) {
                Story s = new Story();
                s.id = storyId++; s.cycleId = c.id;
                s.name = cycleData[i][j][0]; s.guide = cycleData[i][j][1]; s.content = cycleData[i][j][2];
                c.stories.add(s);
                stories.put(s.id, s);
            }
            cycles.put(c.id, c);
        }
        // storyId, userId, top, content; dated in order, oldest first
        Object[][] pieceData = {
                {1, 1, "1", "女孩抬起头，说她是来还一把伞的。可那把伞，是我外婆五十年前丢的。"},
                {1, 2, "0", "我刚想关门，女孩却递来一张照片，照片上的人正是我自己。"},
                {2, 3, "1", "我按信上的地址找去，开门的是年轻时的父亲，他说他一直在等这封回信。"},
                {2, 4, "0", "信里只有一句话：别在周三出门。今天恰好是周三。"},
                {3, 2, "1", "我爬上灯塔，看到一位老人在擦拭灯罩，他说这盏灯是为一艘永远不会回来的船点的。"},
                {4, 1, "1", "我带着纸条去了山顶，日出那一刻，身后有人轻声说了句谢谢。"},
                {5, 5, "0", "铁链的另一头拴着一只旧木箱，箱子里装满了写给大海的信。"},
                {4, 6, "0", "纸条背面还有一行小字：如果你看到了，请再扔一个瓶子回去。"},
                {6, 1, "0", "老人把车票递给我：明天这个时候，你会需要它。"},
                {7, 3, "0", "我走到三号站台，广播员的位置上空无一人，话筒却还是热的。"},
                {6, 4, "0", "车窗外的路灯一盏接一盏熄灭，司机说这趟车从不在终点停。"},
        };
        LocalDateTime t = LocalDateTime.now().minusDays(40);
        for (Object[] d : pieceData) {
            t = t.plusDays(3).plusMinutes(37);
            addPiece((Integer) d[0], (Integer) d[1], (String) d[3], t.format(TIME), (String) d[2]);
        }

        String[] captions = {"第一次站上舞台的那天。", "排练间隙的随拍。", "毕业大戏定妆照。", "阳光正好，风也温柔。",
                "社团招新，欢迎来玩！", "试镜前的紧张时刻。", "雨后的操场。", "新学的舞步，求点评。", "图书馆的午后。",
                "汇报演出结束啦。", "和室友的合照。", "期末作品剧照。", "夏天的尾巴。", "第一次当主持人。"};
        String[] remarks = {"好好看！", "加油，期待你的作品。", "这张光线绝了。", "求同款滤镜～", "支持！",
                "什么时候有演出？", "太有气质了。", "拍得真好。"};
        List<User> seedUsers = new ArrayList<>(users.values()).subList(0, people.length);
        LocalDateTime et = LocalDateTime.now().minusDays(20);
        for (int i = 0; i < captions.length; i++) {
            et = et.plusHours(31).plusMinutes(13);
            User u = seedUsers.get(i % seedUsers.size());
            Entry e = addEntry(u, captions[i], et.format(TIME));
            int n = 1 + (i * 7 + 3) % 4;
            for (int k = 0; k < n; k++) e.imgs.add(seedImage("/uploads/seed/" + e.id + "_" + (k + 1) + ".png", 120, 90));
            for (User liker : users.values()) if ((liker.id * 3 + i) % 4 == 0 || liker.id == (i % 5) + 1) e.likes.add(liker.id);
            LocalDateTime ct = et;
            for (int k = 0; k < i % 4; k++) {
                ct = ct.plusMinutes(47 + k * 11);
                User c = seedUsers.get((i + k + 1) % seedUsers.size());
                addComment(e.id, c.id, remarks[(i + k) % remarks.length], ct.format(TIME));
            }
        }
    }
}
