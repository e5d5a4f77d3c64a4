/*
 * Stand-in for the app's backend: the in-memory store behind BackendServer, seeded from the data
 * file (stubs/backend/data.json): users, tokens, SMS codes, courses, news, activities and exams,
 * community posts, follows, orders, evaluations, study progress, messages and files. The helpers
 * here turn stored records into the JSON shapes of the app's beans.
 */
package com.belnoren.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Store {

    /** A refused call: answered with this code and message and a null result. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final int REFUSED = 500;
    private static final Pattern TIME = Pattern.compile("now((?:[+-]\\d+[dhm])*)");
    private static final Pattern TIME_PART = Pattern.compile("([+-]\\d+)([dhm])");

    /** Base URL without the trailing slash, e.g. http://127.0.0.1:8080 */
    final String base;
    long nextId = 1000;
    JsonObject config;
    JsonObject appUpdate;
    final List<JsonObject> users = new ArrayList<>(), courseTypes = new ArrayList<>(), courses = new ArrayList<>(),
            banners = new ArrayList<>(), activities = new ArrayList<>(), infoTypes = new ArrayList<>(),
            news = new ArrayList<>(), posts = new ArrayList<>(), orders = new ArrayList<>(),
            evaluations = new ArrayList<>(), messages = new ArrayList<>(), feedback = new ArrayList<>(),
            signIns = new ArrayList<>();
    final List<String> hotWords = new ArrayList<>();
    /** token -> userId */
    final Map<String, Integer> tokens = new HashMap<>();
    /** phone -> code still usable and its expiry; lastSms keeps the last code sent, used or not */
    final Map<String, String> smsCodes = new HashMap<>(), lastSms = new HashMap<>();
    final Map<String, Long> smsExpiry = new HashMap<>();
    /** "follower>followed" */
    final Set<String> follows = new LinkedHashSet<>();
    /** "userId:videoId" -> highest watched percent, and the last reported position in seconds */
    final Map<String, Integer> progress = new HashMap<>(), lastPosition = new HashMap<>();
    /** "userId:yyyy-MM-dd" and "userId:total" -> seconds studied */
    final Map<String, Long> studySeconds = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    private Store(String base) {
        this.base = base;
    }

    static Store load(Path file, String base) throws IOException {
        Store st = new Store(base);
        String text = Files.readString(file, StandardCharsets.UTF_8).replace("{{base}}", base);
        JsonObject seed = resolveTimes(JsonParser.parseString(text), now()).getAsJsonObject();
        st.config = seed.getAsJsonObject("config");
        st.appUpdate = seed.getAsJsonObject("appUpdate");
        Object[] lists = {st.users, "users", st.courseTypes, "courseTypes", st.courses, "courses", st.banners, "banners",
            st.activities, "activities", st.infoTypes, "infoTypes", st.news, "news", st.posts, "posts",
            st.orders, "orders", st.evaluations, "evaluations", st.messages, "messages"};
        for (int n = 0; n < lists.length; n += 2) {
            @SuppressWarnings("unchecked") List<JsonObject> to = (List<JsonObject>) lists[n];
            seed.getAsJsonArray((String) lists[n + 1]).forEach(e -> to.add(e.getAsJsonObject()));
        }
        seed.getAsJsonArray("hotWords").forEach(e -> st.hotWords.add(e.getAsString()));
        seed.getAsJsonArray("follows").forEach(e -> st.follows.add(e.getAsString()));
        seed.getAsJsonObject("progress").entrySet().forEach(e -> st.progress.put(e.getKey(), e.getValue().getAsInt()));
        for (JsonObject u : st.users) {
            if (!s(u, "password").isEmpty()) u.addProperty("password", hash(s(u, "password")));
            st.studySeconds.put(i(u, "userId") + ":total", l(u, "studyTotal"));
        }
        seed.getAsJsonObject("files").entrySet()
                .forEach(f -> st.files.put(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8)));
        return st;
    }

    /** Turns seed times written as "now", "now-7d", "now+30d+2h" (d, h, m) into epoch millis text. */
    private static JsonElement resolveTimes(JsonElement e, long now) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) o.add(k, resolveTimes(o.get(k), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int n = 0; n < a.size(); n++) a.set(n, resolveTimes(a.get(n), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = TIME.matcher(e.getAsString());
            if (!m.matches()) return e;
            long t = now;
            for (Matcher p = TIME_PART.matcher(m.group(1)); p.find(); ) {
                long unit = switch (p.group(2)) {
                    case "d" -> 86_400_000L;
                    case "h" -> 3_600_000L;
                    default -> 60_000L;
                };
                t += Long.parseLong(p.group(1)) * unit;
            }
            return new JsonPrimitive(String.valueOf(t));
        }
        return e;
    }

    // ---- JSON helpers: missing values read as "" and 0 ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    static double d(JsonObject o, String k) {
        return num(s(o, k));
    }

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static JsonArray strings(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** Builds an object from name/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            o.add((String) kv[n], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** Copies the named fields, as text and as numbers, with "" and 0 where the record has none. */
    static JsonObject pick(JsonObject src, String textFields, String numberFields) {
        JsonObject o = new JsonObject();
        for (String k : textFields.split(",")) o.addProperty(k, s(src, k));
        for (String k : numberFields.split(",")) {
            double v = d(src, k);
            o.addProperty(k, v == Math.rint(v) ? (Number) (long) v : v);
        }
        return o;
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String hash(String password) {
        return hex("SHA-256", password.getBytes(StandardCharsets.UTF_8));
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** One page of a list by curPage and limit, in the app's paged shape. */
    static JsonObject page(BackendServer.Req r, List<? extends JsonElement> all) {
        int limit = (int) num(r.q("limit")), cur = Math.max(1, (int) num(r.q("curPage"))), total = all.size();
        limit = limit < 1 ? 10 : limit;
        List<JsonElement> part = new ArrayList<>(all.subList(Math.min(total, (cur - 1) * limit), Math.min(total, cur * limit)));
        return obj("totalCount", total, "pageSize", limit, "totalPage", (total + limit - 1) / limit, "currPage", cur,
                "list", arr(part));
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (s(o, "id").equals(id)) return o;
        return null;
    }

    // ---- users ----

    JsonObject user(int id) {
        for (JsonObject u : users) if (i(u, "userId") == id) return u;
        return null;
    }

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : users) if (s(u, "mobile").equals(mobile)) return u;
        return null;
    }

    String newToken(int userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    /** The UserBean: the user's own data with the caller's token; no password yet reads as skipSetPassword 1. */
    JsonObject userBean(JsonObject u, String token) {
        JsonObject o = pick(u, "username,headImg,mobile,name,idCard,idCardPath,idCardBackPath", "userId,isAuth");
        o.addProperty("skipSetPassword", s(u, "password").isEmpty() ? 1 : 0);
        o.addProperty("token", token == null ? "" : token);
        return o;
    }

    /** A user as posts and statistics show them (PublishUserInfo). */
    JsonObject userInfo(JsonObject u) {
        return obj("userId", i(u, "userId"), "userName", s(u, "username"), "headImg", s(u, "headImg"));
    }

    void checkSms(String mobile, String code) {
        String kept = smsCodes.get(mobile);
        if (kept == null || smsExpiry.get(mobile) < now()) throw new Refused(REFUSED, "验证码已失效，请重新获取");
        if (!kept.equals(code)) throw new Refused(REFUSED, "验证码错误");
        smsCodes.remove(mobile);
    }

    boolean follows(int follower, int followed) {
        return follows.contains(follower + ">" + followed);
    }

    int countFollows(int userId, boolean fans) {
        return (int) follows.stream().filter(f -> f.split(">")[fans ? 1 : 0].equals(String.valueOf(userId))).count();
    }

    int countPosts(int userId) {
        return (int) posts.stream().filter(p -> i(p, "userId") == userId).count();
    }

    // ---- goods: orderType 1 course, 2 activity (activityType "1"), 3 exam (activityType "2") ----

    JsonObject goods(int type, String id) {
        if (type == 1) return byId(courses, id);
        JsonObject a = byId(activities, id);
        return a != null && (type == 2 || type == 3) && s(a, "activityType").equals(type == 2 ? "1" : "2") ? a : null;
    }

    static double price(int type, JsonObject g) {
        return d(g, type == 1 ? "priceRetail" : "enterPrice");
    }

    static boolean free(int type, JsonObject g) {
        return i(g, "isFree") == 1 || price(type, g) <= 0;
    }

    /** The user's latest order of the goods with the status, or null. */
    JsonObject order(int userId, int type, String goodsId, int status) {
        for (int n = orders.size() - 1; n >= 0; n--) {
            JsonObject o = orders.get(n);
            if (i(o, "userId") == userId && i(o, "orderType") == type && s(o, "goodsId").equals(goodsId)
                    && i(o, "orderStatus") == status) return o;
        }
        return null;
    }

    boolean owns(int userId, int type, String goodsId) {
        return userId != 0 && order(userId, type, goodsId, 2) != null;
    }

    void complete(JsonObject order) {
        order.addProperty("orderStatus", 2);
        order.addProperty("payTime", now());
        JsonObject g = goods(i(order, "orderType"), s(order, "goodsId"));
        if (g != null) g.addProperty("orderCount", i(g, "orderCount") + 1);
    }

    JsonObject orderView(JsonObject o) {
        boolean course = i(o, "orderType") == 1;
        JsonObject g = goods(i(o, "orderType"), s(o, "goodsId"));
        JsonObject v = pick(o, "goodsId,id,orderId,paymentId", "orderPrice,orderStatus,orderTime,orderType,payTime,userId");
        v.add("orderDetailVO", obj("address", s(o, "addr"), "name", s(g, course ? "name" : "activityName"),
                "picUrl", s(g, course ? "coverImg" : "activityCover"), "startTime", course ? "" : s(g, "activityStartTime"),
                "endTime", course ? "" : s(g, "activityEndTime"),
                "viewPercent", course && g != null ? coursePercent(i(o, "userId"), g) : 0));
        return v;
    }

    // ---- courses ----

    JsonObject courseView(JsonObject c, int userId) {
        JsonObject v = pick(c, "id,name,coverImg,createTime,updateTime",
                "type,isFree,isSale,linePrice,priceRetail,sortIndex,orderCount,userBrowseCount");
        v.addProperty("tmpCount", owns(userId, 1, s(c, "id")) ? 1 : 0);
        return v;
    }

    static List<JsonObject> videos(JsonObject course) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement ch : course.getAsJsonArray("chapterList")) {
            ch.getAsJsonObject().getAsJsonArray("videoList").forEach(v -> all.add(v.getAsJsonObject()));
        }
        return all;
    }

    /** Course progress: the mean watched percent over all its videos. */
    int coursePercent(int userId, JsonObject course) {
        List<JsonObject> vs = videos(course);
        return vs.isEmpty() ? 0 : vs.stream().mapToInt(v -> progress.getOrDefault(userId + ":" + s(v, "id"), 0)).sum() / vs.size();
    }

    JsonObject courseOfVideo(String videoId) {
        for (JsonObject c : courses) for (JsonObject v : videos(c)) if (s(v, "id").equals(videoId)) return c;
        return null;
    }

    void addStudy(int userId, long seconds) {
        studySeconds.merge(userId + ":" + LocalDate.now(), seconds, Long::sum);
        studySeconds.merge(userId + ":total", seconds, Long::sum);
    }

    // ---- activities, exams and posts ----

    JsonObject activityView(JsonObject a, int userId) {
        JsonObject v = pick(a, "activityCover,activityEndTime,activityMsg,activityName,activityStartTime,activityType,"
                + "contactName,contactPhone,enterEndTime,enterStartTime,id,introduction", "enterPrice,orderCount");
        List<String> addr = new ArrayList<>();
        strings(a, "activityAddr").forEach(e -> addr.add(e.getAsString()));
        v.addProperty("activityAddr", String.join(" / ", addr));
        JsonObject mine = order(userId, s(a, "activityType").equals("1") ? 2 : 3, s(a, "id"), 2);
        v.addProperty("tmpCount", mine == null ? 0 : 1);
        v.addProperty("orderAddr", s(mine, "addr"));
        return v;
    }

    JsonObject postView(JsonObject p, int userId) {
        JsonArray likes = new JsonArray(), comments = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("likes")) {
            JsonObject u = user(e.getAsInt());
            if (u != null) likes.add(obj("headImg", s(u, "headImg"), "userId", i(u, "userId"), "userName", s(u, "username")));
        }
        for (JsonElement e : p.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject(), reply = user(i(c, "replyUserId"));
            comments.add(obj("commentText", s(c, "commentText"), "commentUserId", i(c, "commentUserId"),
                    "commentUserName", s(user(i(c, "commentUserId")), "username"), "creatTime", s(c, "creatTime"),
                    "replyUserId", reply == null ? "" : s(reply, "userId"), "replyUserName", s(reply, "username")));
        }
        return obj("communityMediaUrl", p.getAsJsonArray("media").deepCopy(), "commentInfos", comments,
                "createTime", s(p, "createTime"), "id", s(p, "id"), "likeUserInfos", likes, "publishText", s(p, "publishText"),
                "publishUserInfo", userInfo(user(i(p, "userId"))), "focus", follows(userId, i(p, "userId")) ? 1 : 0);
    }

    JsonObject focusFans(JsonObject u, int callerId) {
        int id = i(u, "userId");
        return obj("dynamic", countPosts(id), "fans", countFollows(id, true), "headImg", s(u, "headImg"),
                "id", id, "isConcern", follows(callerId, id) ? 1 : 0, "username", s(u, "username"));
    }

    // ---- files ----

    String fileUrl(String name) {
        return base + "/files/" + name;
    }

    static int[] imageSize(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            return img == null ? new int[]{0, 0} : new int[]{img.getWidth(), img.getHeight()};
        } catch (IOException | RuntimeException ex) {
            return new int[]{0, 0};
        }
    }

    /** A PNG of one colour, with lines of text where the JVM can draw them. */
    static byte[] png(int w, int h, Color colour, String... lines) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        try {
            g.setColor(Color.BLACK);
            for (int n = 0; n < lines.length; n++) g.drawString(lines[n], 20, 40 + 30 * n);
        } catch (Throwable ignored) {
            // no fonts on this JVM: the image stays plain
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return out.toByteArray();
    }

    /** A seeded or uploaded file; the seed's pictures (any other *.png/*.jpg name) are drawn on first use. */
    byte[] file(String name) {
        if (!files.containsKey(name) && name.matches("[\\w./-]+\\.(png|jpg|jpeg)")) {
            files.put(name, png(320, 200, Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f)));
        }
        return files.get(name);
    }
}
