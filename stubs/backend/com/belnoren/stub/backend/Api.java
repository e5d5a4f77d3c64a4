/*
 * Stand-in for the app's backend: the /wx-api/... calls of HomeDataService, CommunityDataService and
 * LoginDataService, each doing its work on the Store. Paths, methods, query names and JSON bodies
 * are the ones the services declare and the app's repositories send.
 */
package com.belnoren.stub.backend;

import static com.belnoren.stub.backend.Store.arr;
import static com.belnoren.stub.backend.Store.byId;
import static com.belnoren.stub.backend.Store.i;
import static com.belnoren.stub.backend.Store.l;
import static com.belnoren.stub.backend.Store.now;
import static com.belnoren.stub.backend.Store.obj;
import static com.belnoren.stub.backend.Store.page;
import static com.belnoren.stub.backend.Store.pick;
import static com.belnoren.stub.backend.Store.s;
import static com.belnoren.stub.backend.Store.strings;

import com.belnoren.stub.backend.BackendServer.Part;
import com.belnoren.stub.backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.awt.Color;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

final class Api {

    private final Store st;
    private final BackendServer srv;
    private final SecureRandom random = new SecureRandom();

    Api(Store st, BackendServer srv) {
        this.st = st;
        this.srv = srv;
    }

    private static Store.Refused refuse(String msg) {
        return new Store.Refused(Store.REFUSED, msg);
    }

    void register() {
        // HomeDataService
        get("/wx-api/index/allMsg", false, this::allMsg);
        get("/wx-api/course/wxcoursetype/getCourseTypelist", false, r -> arr(st.courseTypes));
        get("/wx-api/course/wxcourse/hotWords", false, r -> {
            JsonArray a = new JsonArray();
            st.hotWords.forEach(a::add);
            return a;
        });
        get("/wx-api/course/wxcourse/indexInfo", false, this::recommendCourses);
        get("/wx-api/course/wxcourse/info/{id}", false, this::courseInfo);
        get("/wx-api/course/wxcourse/list", false, this::courseList);
        get("/wx-api/sys/oss/playUrl", true, this::playUrl);
        get("/wx-api/course/wxcourseevaluate/list", false, this::evaluations);
        post("/wx-api/course/wxcourseevaluate/save", true, this::evaluate);
        get("/wx-api/user/wxstudyinfo/studyInfo", true, r -> obj("signCount", i(r.user, "signCount"),
                "todayTime", st.studySeconds.getOrDefault(r.userId + ":" + LocalDate.now(), 0L),
                "totalTime", st.studySeconds.getOrDefault(r.userId + ":total", 0L)));
        post("/wx-api/course/wxstudytime/update", true, this::updateProgress);
        get("/wx-api/community/wxcommunitymedia/mineAlbum", true, this::mineAlbum);
        get("/wx-api/order/wxorderinfo/studyPercent", true, this::studyPercent);
        get("/wx-api/diy/wxactivityinfo/mineActivity", true, r -> mineActivities(r, "1"));
        get("/wx-api/diy/wxactivityinfo/mineTest", true, r -> mineActivities(r, "2"));
        get("/wx-api/push/wxpushmessage/list", true, this::messages);
        post("/wx-api/pay/aliPay", true, r -> pay(r, "aliPay"));
        post("/wx-api/pay/weChatPay", true, r -> pay(r, "weChatPay"));
        post("/wx-api/order/wxorderinfo/freePlaceOrder", true, r -> pay(r, ""));
        get("/wx-api/order/wxorderinfo/cancelPay", true, this::cancelPay);
        post("/wx-api/feedback/wxfeedback/save", true, r -> {
            String text = s(r.json(), "feedback").trim();
            if (text.isEmpty()) throw refuse("反馈内容不能为空");
            st.feedback.add(obj("userId", r.userId, "feedback", text, "createTime", String.valueOf(now())));
            return null;
        });
        get("/wx-api/updateapp/wxappupdate/info", false, r -> updateInfo());
        get("/wx-api/index/communityShow", false, r -> new JsonPrimitive(i(st.config, "communityShow")));
        get("/wx-api/information/wxinformationtype/infoTypes", false, r -> arr(st.infoTypes));
        get("/wx-api/information/wxinformation/list", false, r -> page(r, list(newestFirst(st.news, "publishTime"),
                n -> r.q("infoTypeId").isEmpty() || s(n, "infoTypeId").equals(r.q("infoTypeId")), Api::newsView)));
        get("/wx-api/diy/wxactivityinfo/list", false, r -> page(r, list(st.activities,
                a -> r.q("activityType").isEmpty() || s(a, "activityType").equals(r.q("activityType")),
                a -> st.activityView(a, r.userId))));
        get("/wx-api/information/wxinformation/info/{id}", false, r -> {
            JsonObject n = found(byId(st.news, r.pathId), "资讯不存在");
            n.addProperty("tmpCount", i(n, "tmpCount") + 1);
            return newsView(n);
        });
        get("/wx-api/diy/wxactivityinfo/info/{id}", false, this::activityDetail);

        // CommunityDataService
        post("/wx-api/community/wxcommunityinfo/queryMine", true, r -> posts(r, p -> i(p, "userId") == r.userId));
        post("/wx-api/community/wxcommunityinfo/queryOther", false, r -> posts(r, p -> s(p, "userId").equals(r.q("userId"))));
        post("/wx-api/community/wxcommunityinfo/recommend", false, r -> posts(r, p -> true));
        post("/wx-api/community/wxcommunityinfo/concernPublish", true, r -> posts(r, p -> st.follows(r.userId, i(p, "userId"))));
        get("/wx-api/community/wxconcerninfo/mineConcern", false, r -> focusFans(r, false));
        get("/wx-api/community/wxconcerninfo/mineFans", false, r -> focusFans(r, true));
        get("/wx-api/community/wxconcerninfo/statistics", false, r -> {
            JsonObject u = namedUser(r);
            int id = i(u, "userId");
            return obj("userInfo", st.userInfo(u), "fans", st.countFollows(id, true), "concern", st.countFollows(id, false),
                    "dynamic", st.countPosts(id));
        });
        post("/wx-api/community/wxcommunityinfo/save", true, this::publish);
        post("/wx-api/community/wxcommentinfo/update", true, this::comment);
        post("/wx-api/community/wxconcerninfo/concern", true, r -> follow(r, true));
        post("/wx-api/community/wxconcerninfo/noConcern", true, r -> follow(r, false));
        post("/wx-api/community/wxcommunityinfo/updateLike", true, r -> like(r, true));
        post("/wx-api/community/wxcommunityinfo/unLike", true, r -> like(r, false));
        post("/wx-api/community/wxcommunityinfo/delete", true, r -> {
            JsonObject p = found(byId(st.posts, r.q("id")), "动态不存在");
            if (i(p, "userId") != r.userId) throw refuse("只能删除自己发布的动态");
            st.posts.remove(p);
            return null;
        });

        // LoginDataService
        get("/wx-api/msg/loginCode", false, this::sendSms);
        post("/wx-api/api/login", false, this::login);
        post("/wx-api/api/loginByCode", false, this::loginByCode);
        post("/wx-api/api/changePasswordByCode", false, this::changePasswordByCode);
        post("/wx-api/api/changePassword", true, r -> {
            String pwd = s(r.json(), "password");
            if (pwd.isEmpty()) throw refuse("密码不能为空");
            r.user.addProperty("password", Store.hash(pwd));
            return st.userBean(r.user, r.token);
        });
        post("/wx-api/api/logout", true, r -> {
            st.tokens.remove(r.token);
            return null;
        });
        get("/wx-api/api/destroy", true, this::destroy);
        post("/wx-api/user/wxuser/info/{id}", false, r -> {
            JsonObject u = found(st.user((int) Store.num(r.pathId)), "用户不存在");
            return u == r.user ? st.userBean(u, r.token) : pick(u, "username,headImg", "userId");
        });
        post("/wx-api/user/wxuser/update", true, this::updateUser);
        post("/wx-api/user/wxuser/mine", true, r -> st.userBean(r.user, r.token));
        get("/wx-api/order/wxorderinfo/list", true, r -> page(r, list(newestOrders(r.userId),
                o -> r.q("orderStatus").isEmpty() || s(o, "orderStatus").equals(r.q("orderStatus")), st::orderView)));
        post("/wx-api/diy/wxsignin/update", true, this::sign);
        get("/wx-api/diy/wxactivityinfo/admissionCard", true, this::admissionCard);
        get("/wx-api/diy/wxactivityinfo/score", true, r -> {
            JsonObject o = signedUpOrder(r.userId, r.q("id"));
            return obj("score", s(o, "score").isEmpty() ? null : i(o, "score"));
        });
        post("/wx-api/sys/oss/uploadFiles", true, r -> upload(r, false));
        post("/wx-api/sys/oss/uploadIdCard", true, r -> upload(r, true));
    }

    private void get(String path, boolean needsUser, BackendServer.Handler h) {
        srv.route("GET", path, needsUser, h);
    }

    private void post(String path, boolean needsUser, BackendServer.Handler h) {
        srv.route("POST", path, needsUser, h);
    }

    private static JsonObject found(JsonObject o, String missing) {
        if (o == null) throw refuse(missing);
        return o;
    }

    private static List<JsonElement> list(List<JsonObject> from, Predicate<JsonObject> which,
            Function<JsonObject, JsonElement> view) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject o : from) if (which.test(o)) out.add(view.apply(o));
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> from, String timeField) {
        List<JsonObject> sorted = new ArrayList<>(from);
        sorted.sort(Comparator.comparingLong((JsonObject o) -> l(o, timeField)).reversed());
        return sorted;
    }

    private static <T> List<T> first(List<T> all, int max) {
        return all.subList(0, Math.min(max, all.size()));
    }

    // ---- home, courses, news, activities ----

    private JsonElement allMsg(Req r) {
        List<JsonObject> banners = new ArrayList<>();
        for (JsonObject b : st.banners) {
            if (i(b, "status") != 1) continue;
            banners.add(pick(b, "adName,adPic,courseId,endTime,id,startTime,typeName,goodsId", "adPosition,showType,sortIndex,status"));
        }
        return obj("activity", arr(first(activities(r, "1"), 3)), "test", arr(first(activities(r, "2"), 3)),
                "information", arr(first(list(newestFirst(st.news, "publishTime"), n -> true, Api::newsView), 4)),
                "course", arr(first(list(st.courses, c -> i(c, "isSale") != 0, c -> st.courseView(c, r.userId)), 4)),
                "banner", arr(banners));
    }

    private List<JsonElement> activities(Req r, String type) {
        return list(st.activities, a -> s(a, "activityType").equals(type), a -> st.activityView(a, r.userId));
    }

    /** One group per course type: {type: its name, data: its first courses}. */
    private JsonElement recommendCourses(Req r) {
        JsonArray groups = new JsonArray();
        for (JsonObject t : st.courseTypes) {
            groups.add(obj("data", arr(first(list(st.courses, c -> i(c, "type") == i(t, "id") && i(c, "isSale") != 0,
                    c -> st.courseView(c, r.userId)), 4)), "type", s(t, "name")));
        }
        return groups;
    }

    private JsonElement courseInfo(Req r) {
        JsonObject c = found(byId(st.courses, r.pathId), "课程不存在");
        c.addProperty("userBrowseCount", i(c, "userBrowseCount") + 1);
        JsonObject v = st.courseView(c, r.userId);
        v.addProperty("introduction", s(c, "introduction"));
        v.addProperty("isBuyCourse", st.owns(r.userId, 1, s(c, "id")) ? 1 : 0);
        JsonArray chapters = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("chapterList")) {
            JsonObject chapter = pick(e.getAsJsonObject(), "id,chapterName", "sortIndex");
            chapter.addProperty("courseId", s(c, "id"));
            JsonArray videos = new JsonArray();
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("videoList")) {
                JsonObject video = pick(x.getAsJsonObject(), "id,videoName,videoPath,totalTime", "sortIndex");
                video.addProperty("viewPercent", st.progress.getOrDefault(r.userId + ":" + s(video, "id"), 0));
                videos.add(video);
            }
            chapter.add("videoList", videos);
            chapters.add(chapter);
        }
        v.add("chapterList", chapters);
        return v;
    }

    private JsonElement courseList(Req r) {
        String type = r.q("courseType"), name = r.q("name").toLowerCase();
        return page(r, list(st.courses, c -> i(c, "isSale") != 0 && (type.isEmpty() || s(c, "type").equals(type))
                && s(c, "name").toLowerCase().contains(name), c -> st.courseView(c, r.userId)));
    }

    private JsonElement playUrl(Req r) {
        String path = r.q("videoPath");
        JsonObject c = found(byId(st.courses, r.q("courseId")), "课程不存在");
        if (Store.videos(c).stream().noneMatch(v -> s(v, "videoPath").equals(path))) throw refuse("视频不存在");
        if (!st.owns(r.userId, 1, s(c, "id"))) throw refuse("请先加入课程");
        return new JsonPrimitive(st.fileUrl(path));
    }

    private JsonElement evaluations(Req r) {
        return page(r, list(newestFirst(st.evaluations, "createTime"), e -> s(e, "courseId").equals(r.q("courseId")), e -> {
            JsonObject v = pick(e, "id,courseId,evaluateText,createTime", "userId,score,type");
            v.addProperty("userName", s(st.user(i(e, "userId")), "username"));
            v.addProperty("headImg", s(st.user(i(e, "userId")), "headImg"));
            return v;
        }));
    }

    private JsonElement evaluate(Req r) {
        JsonObject b = r.json();
        JsonObject c = found(byId(st.courses, s(b, "courseId")), "课程不存在");
        if (!st.owns(r.userId, 1, s(c, "id"))) throw refuse("加入课程后才能评价");
        String text = s(b, "evaluateText").trim();
        if (text.isEmpty()) throw refuse("评价内容不能为空");
        st.evaluations.add(obj("id", st.newId(), "courseId", s(c, "id"), "userId", r.userId,
                "score", Math.max(0, Math.min(5, i(b, "score"))), "evaluateText", text, "createTime", String.valueOf(now())));
        return null;
    }

    /** Keeps the highest percent watched, and counts the time between two reports of one video as study time. */
    private JsonElement updateProgress(Req r) {
        JsonObject b = r.json();
        String videoId = s(b, "videoId"), key = r.userId + ":" + videoId;
        JsonObject c = found(st.courseOfVideo(videoId), "视频不存在");
        if (!st.owns(r.userId, 1, s(c, "id"))) throw refuse("请先加入课程");
        st.progress.merge(key, Math.max(0, Math.min(100, i(b, "viewPercent"))), Math::max);
        String[] t = s(b, "viewTime").split(":");
        if (t.length == 2 && !t[0].isBlank() && !t[1].isBlank()) {
            int pos = (int) (Store.num(t[0]) * 60 + Store.num(t[1]));
            Integer last = st.lastPosition.put(key, pos);
            if (last != null && pos > last && pos - last <= 60) st.addStudy(r.userId, pos - last);
        }
        return null;
    }

    private JsonElement mineAlbum(Req r) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject p : newestFirst(st.posts, "createTime")) {
            if (i(p, "userId") != r.userId) continue;
            for (JsonElement m : p.getAsJsonArray("media")) {
                JsonObject media = m.getAsJsonObject();
                all.add(obj("communityId", s(p, "id"), "createTime", l(p, "createTime"), "id", s(p, "id") + "-" + all.size(),
                        "imageHeight", i(media, "imageHeight"), "imageWidth", i(media, "imageWidth"), "mediaType", "image",
                        "mediaUrl", s(media, "mediaUrl")));
            }
        }
        return page(r, all);
    }

    /** The caller's joined courses, free ones (isFree 1) or paid ones (isFree 0), with their progress. */
    private JsonElement studyPercent(Req r) {
        return page(r, list(newestOrders(r.userId), o -> {
            JsonObject c = i(o, "orderType") == 1 && i(o, "orderStatus") == 2 ? byId(st.courses, s(o, "goodsId")) : null;
            return c != null && (r.q("isFree").isEmpty() || (i(c, "isFree") == 1) == r.q("isFree").equals("1"));
        }, st::orderView));
    }

    private JsonElement mineActivities(Req r, String activityType) {
        return page(r, list(newestOrders(r.userId), o -> {
            JsonObject a = byId(st.activities, s(o, "goodsId"));
            return i(o, "orderType") != 1 && i(o, "orderStatus") == 2 && a != null && s(a, "activityType").equals(activityType);
        }, o -> st.activityView(byId(st.activities, s(o, "goodsId")), r.userId)));
    }

    /** Messages to everyone (no userId) and to the caller. */
    private JsonElement messages(Req r) {
        return page(r, list(newestFirst(st.messages, "pushTime"), m -> s(m, "userId").isEmpty() || i(m, "userId") == r.userId,
                m -> pick(m, "contentId,id,messageContent,messageTitile,picUrl", "messageType,pushTime")));
    }

    /** The update record, with the size (MB) and MD5 of the package file it names. */
    private JsonElement updateInfo() {
        JsonObject u = pick(st.appUpdate, "newVersion,updateLog", "versionCode,isConstraint");
        byte[] apk = st.files.getOrDefault(s(st.appUpdate, "apkFile"), new byte[0]);
        u.addProperty("apkFileUrl", st.fileUrl(s(st.appUpdate, "apkFile")));
        u.addProperty("targetSize", String.format("%.2f", apk.length / 1048576.0));
        u.addProperty("newMd5", Store.hex("MD5", apk));
        return u;
    }

    private static JsonElement newsView(JsonObject n) {
        return pick(n, "id,infoTitle,introduction,mainInfo,name,optionName,picUrl,publishTime,sourceInfo",
                "infoTypeId,optionId,tmpCount");
    }

    private JsonElement activityDetail(Req r) {
        JsonObject a = found(byId(st.activities, r.pathId), "活动不存在");
        boolean exam = s(a, "activityType").equals("2");
        JsonObject v = st.activityView(a, r.userId);
        JsonObject done = st.order(r.userId, exam ? 3 : 2, s(a, "id"), 2);
        JsonObject mine = done != null ? done : st.order(r.userId, exam ? 3 : 2, s(a, "id"), 1);
        JsonArray projects = strings(mine, "project");
        v.add("activityAddr", strings(a, "activityAddr"));
        v.addProperty("orderAddr", s(mine, "addr"));
        v.addProperty("orderStatus", i(mine, "orderStatus"));
        v.addProperty("signUp", done == null ? 0 : 1);
        v.addProperty("isFree", Store.free(exam ? 3 : 2, a) ? 1 : 0);
        v.addProperty("noteMsg", s(a, "noteMsg"));
        v.add("coverPics", strings(a, "coverPics"));
        v.addProperty("selectCount", Math.max(1, i(a, "selectCount")));
        if (exam) {
            v.add("wxTestDetailVO", obj("isLeve", i(a, "isLeve"), "project", strings(a, "project"), "levels", strings(a, "levels")));
            if (mine != null) {
                v.add("wxOrderTestDetailEntity", obj("level", s(mine, "level"),
                        "project", projects.isEmpty() ? "" : projects.get(0).getAsString()));
            }
        } else {
            v.add("wxActivityDetailVO", obj("isGroup", i(a, "isGroup"), "project", strings(a, "project")));
            if (mine != null) v.add("wxOrderActivityDetailEntity", obj("project", projects));
        }
        return v;
    }

    // ---- orders and payment ----

    private List<JsonObject> newestOrders(int userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : st.orders) if (i(o, "userId") == userId) mine.add(0, o);
        return mine;
    }

    /**
     * Places the order of a CourseRequestBean body. Goods that cost nothing are completed at once
     * (status 2); priced goods wait for payment (status 1) and get the channel's pay string.
     * freePlaceOrder (no channel) takes free goods only. Nothing here marks a priced order paid.
     */
    private JsonElement pay(Req r, String channel) {
        JsonObject b = r.json();
        int type = i(b, "orderType");
        String goodsId = s(b, "goodsId");
        JsonObject g = found(st.goods(type, goodsId), "商品不存在");
        boolean free = Store.free(type, g);
        if (channel.isEmpty() && !free) throw refuse("该商品需付费购买");
        if (type != 1 && (now() < l(g, "enterStartTime") || now() > l(g, "enterEndTime"))) throw refuse("不在报名时间内");
        if (st.order(r.userId, type, goodsId, 2) != null) throw refuse(type == 1 ? "您已加入该课程" : "您已报名");
        JsonObject o = st.order(r.userId, type, goodsId, 1);
        if (o == null) {
            o = obj("id", st.newId(), "orderId", "NO" + now() + st.nextId, "userId", r.userId, "goodsId", goodsId, "orderType", type,
                    "orderStatus", 1, "orderPrice", free ? 0 : Store.price(type, g), "orderTime", now(), "payTime", 0);
            st.orders.add(o);
            o.addProperty("addr", s(b, "addr"));
            o.add("project", strings(b, "project"));
            for (String k : new String[]{"name", "idCard", "level", "isMine"}) o.addProperty(k, s(b, k));
        }
        o.addProperty("paymentId", free ? "" : channel);
        String no = s(o, "orderId"), doPay = "";
        if (free) {
            st.complete(o);
        } else if (channel.equals("weChatPay")) {
            // A WeChat Pay prepayid is issued by WeChat's own ordering service. Here it is built
            // locally as "wx" plus the order number, with a sign made by Store.hash. The object
            // also has none of the appid, partnerid or package fields that WeChat's app payment
            // request carries.
            String nonce = Long.toHexString(random.nextLong()), time = String.valueOf(now() / 1000);
            doPay = obj("noncestr", nonce, "outTradeNo", no, "prepayid", "wx" + no,
                    "sign", Store.hash(nonce + no + time).substring(0, 32).toUpperCase(), "timestamp", time).toString();
        } else {
            // Alipay's app order string is signed by the merchant with an RSA key and carries
            // fields such as app_id, method and biz_content. This string has only three plain
            // fields plus a Store.hash of them.
            String order = "out_trade_no=" + no + "&total_amount=" + String.format("%.2f", Store.d(o, "orderPrice"))
                    + "&subject=" + s(g, type == 1 ? "name" : "activityName");
            doPay = order + "&sign=" + Store.hash(order);
        }
        return obj("doPay", doPay, "outTradeNo", no);
    }

    private JsonElement cancelPay(Req r) {
        for (JsonObject o : newestOrders(r.userId)) {
            if (!s(o, "orderId").equals(r.q("outTradeNo"))) continue;
            if (i(o, "orderStatus") != 1) throw refuse("订单不是待付款状态，无法取消");
            o.addProperty("orderStatus", 3);
            o.addProperty("payTime", now());
            return null;
        }
        throw refuse("订单不存在");
    }

    /** The caller's completed order for an activity or exam. */
    private JsonObject signedUpOrder(int userId, String activityId) {
        JsonObject o = st.order(userId, 2, activityId, 2);
        return found(o != null ? o : st.order(userId, 3, activityId, 2), "您未报名该活动");
    }

    /** Draws the ticket of the caller's sign-up as a picture and answers its URL. */
    private JsonElement admissionCard(Req r) {
        JsonObject o = signedUpOrder(r.userId, r.q("id"));
        String name = s(o, "isMine").equals("0") ? s(o, "name") : s(r.user, s(r.user, "name").isEmpty() ? "username" : "name");
        String file = "ticket-" + s(o, "orderId") + ".png";
        st.files.put(file, Store.png(600, 360, Color.WHITE, "Admission ticket",
                s(byId(st.activities, s(o, "goodsId")), "activityName"), "Name: " + name, "Order: " + s(o, "orderId"), "Address: " + s(o, "addr"), "Level: " + s(o, "level")));
        return new JsonPrimitive(st.fileUrl(file));
    }

    /** Sign-in with the scanned code (SignBean {"activityId": id}): once a day, for a completed sign-up. */
    private JsonElement sign(Req r) {
        JsonObject b = r.json();
        String id = b.has("activityId") ? s(b, "activityId") : s(b, "id"), day = LocalDate.now().toString();
        found(byId(st.activities, id), "签到码无效");
        signedUpOrder(r.userId, id);
        for (JsonObject x : st.signIns) {
            if (i(x, "userId") == r.userId && s(x, "activityId").equals(id) && s(x, "day").equals(day)) throw refuse("今日已签到");
        }
        st.signIns.add(obj("userId", r.userId, "activityId", id, "day", day));
        r.user.addProperty("signCount", i(r.user, "signCount") + 1);
        return null;
    }

    // ---- community ----

    private JsonElement posts(Req r, Predicate<JsonObject> which) {
        return page(r, list(newestFirst(st.posts, "createTime"), which, p -> st.postView(p, r.userId)));
    }

    /** The user named by the id query, or the caller where none is named. */
    private JsonObject namedUser(Req r) {
        if (!r.q("id").isEmpty()) return found(st.user((int) Store.num(r.q("id"))), "用户不存在");
        if (r.user == null) throw new Store.Refused(401, "请先登录");
        return r.user;
    }

    /** The users the named user follows (concern) or who follow them (fans), each as the caller sees them. */
    private JsonElement focusFans(Req r, boolean fans) {
        String id = s(namedUser(r), "userId");
        List<JsonElement> all = new ArrayList<>();
        for (String f : st.follows) {
            String[] pair = f.split(">");
            JsonObject other = pair[fans ? 1 : 0].equals(id) ? st.user(Integer.parseInt(pair[fans ? 0 : 1])) : null;
            if (other != null) all.add(st.focusFans(other, r.userId));
        }
        return page(r, all);
    }

    /** PublishRequestBean: {"communityMediaUrl": [{imageHeight, imageWidth, mediaUrl}], "publishText": text}. */
    private JsonElement publish(Req r) {
        JsonObject b = r.json();
        String text = s(b, b.has("publishText") ? "publishText" : "content").trim();
        JsonArray media = new JsonArray();
        for (JsonElement e : strings(b, b.has("communityMediaUrl") ? "communityMediaUrl" : "media")) {
            JsonObject m = e.isJsonObject() ? e.getAsJsonObject() : null;
            if (!s(m, "mediaUrl").isEmpty()) media.add(pick(m, "mediaUrl", "imageHeight,imageWidth"));
        }
        if (text.isEmpty() && media.isEmpty()) throw refuse("发布内容不能为空");
        st.posts.add(obj("id", st.newId(), "userId", r.userId, "publishText", text, "createTime", String.valueOf(now()),
                "media", media, "comments", new JsonArray(), "likes", new JsonArray()));
        return null;
    }

    /** A comment on a post; replyUserId names the user replied to (absent for none). */
    private JsonElement comment(Req r) {
        JsonObject b = r.json();
        JsonObject p = found(byId(st.posts, s(b, "communityId")), "动态不存在");
        String text = s(b, "commentText").trim();
        if (text.isEmpty()) throw refuse("评论内容不能为空");
        JsonObject reply = st.user(i(b, "replyUserId"));
        p.getAsJsonArray("comments").add(obj("commentUserId", r.userId, "commentText", text,
                "replyUserId", reply == null ? "" : s(reply, "userId"), "creatTime", String.valueOf(now())));
        return null;
    }

    private JsonElement follow(Req r, boolean on) {
        JsonObject u = found(st.user((int) Store.num(r.q("id"))), "用户不存在");
        if (i(u, "userId") == r.userId) throw refuse("不能关注自己");
        if (on) st.follows.add(r.userId + ">" + i(u, "userId"));
        else st.follows.remove(r.userId + ">" + i(u, "userId"));
        return null;
    }

    private JsonElement like(Req r, boolean on) {
        JsonArray likes = found(byId(st.posts, r.q("id")), "动态不存在").getAsJsonArray("likes");
        likes.asList().removeIf(e -> e.getAsInt() == r.userId);
        if (on) likes.add(r.userId);
        return null;
    }

    // ---- users ----

    /** Generates a code for the phone, keeps it 5 minutes, and prints it as the SMS a person reads. */
    private JsonElement sendSms(Req r) {
        String mobile = r.q("mobile"), code = String.format("%06d", random.nextInt(1_000_000));
        if (!mobile.matches("1\\d{10}")) throw refuse("手机号格式不正确");
        st.smsCodes.put(mobile, code);
        st.smsExpiry.put(mobile, now() + 5 * 60_000L);
        st.lastSms.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return null;
    }

    private JsonElement login(Req r) {
        JsonObject b = r.json();
        JsonObject u = found(st.userByMobile(s(b, "mobile")), "账号不存在，请使用验证码登录");
        if (s(u, "password").isEmpty()) throw refuse("该账号未设置密码，请使用验证码登录");
        if (!s(u, "password").equals(Store.hash(s(b, "password")))) throw refuse("密码错误");
        return st.userBean(u, st.newToken(i(u, "userId")));
    }

    /** Checks the code; a first login creates the user, who has no password yet (skipSetPassword 1). */
    private JsonElement loginByCode(Req r) {
        JsonObject b = r.json();
        String mobile = s(b, "mobile");
        st.checkSms(mobile, s(b, "msgCode"));
        JsonObject u = st.userByMobile(mobile);
        if (u == null) {
            u = obj("userId", st.nextId++, "mobile", mobile, "username", "用户" + mobile.substring(7), "headImg", "", "isAuth", 0);
            st.users.add(u);
        }
        return st.userBean(u, st.newToken(i(u, "userId")));
    }

    /** Sets the password of the phone's user; answers the user only to a caller logged in as them. */
    private JsonElement changePasswordByCode(Req r) {
        JsonObject b = r.json();
        st.checkSms(s(b, "mobile"), s(b, "msgCode"));
        JsonObject u = found(st.userByMobile(s(b, "mobile")), "账号不存在");
        if (s(b, "password").isEmpty()) throw refuse("密码不能为空");
        u.addProperty("password", Store.hash(s(b, "password")));
        return u == r.user ? st.userBean(u, r.token) : null;
    }

    /** Deletes the caller's account with their tokens, posts, likes and follows. */
    private JsonElement destroy(Req r) {
        int id = r.userId;
        st.users.remove(r.user);
        st.tokens.values().removeIf(v -> v == id);
        st.posts.removeIf(p -> i(p, "userId") == id);
        st.follows.removeIf(f -> f.startsWith(id + ">") || f.endsWith(">" + id));
        st.posts.forEach(p -> p.getAsJsonArray("likes").asList().removeIf(e -> e.getAsInt() == id));
        return null;
    }

    /** UserRequestBean: only the fields given change; a full real-name record marks the user verified. */
    private JsonElement updateUser(Req r) {
        JsonObject b = r.json();
        for (String k : new String[]{"username", "headImg", "name", "idCard", "idCardPath", "idCardBackPath"}) {
            if (b.has(k) && !b.get(k).isJsonNull()) r.user.addProperty(k, s(b, k).trim());
        }
        if (b.has("username") && s(r.user, "username").isEmpty()) throw refuse("昵称不能为空");
        if (!s(r.user, "name").isEmpty() && !s(r.user, "idCard").isEmpty() && !s(r.user, "idCardPath").isEmpty()) {
            r.user.addProperty("isAuth", 1);
        }
        return st.userBean(r.user, r.token);
    }

    /** Keeps each file part and answers its URL: UploadFileBean (url, width, height) or UploadIdCardBean (cosPath). */
    private JsonElement upload(Req r, boolean idCard) {
        JsonArray out = new JsonArray();
        for (Part p : r.parts()) {
            if (p.filename().isEmpty() || p.data().length == 0) continue;
            String ext = new String(p.data(), 1, Math.min(3, p.data().length - 1)).equals("PNG") ? ".png"
                    : p.filename().contains(".") ? p.filename().substring(p.filename().lastIndexOf('.')).toLowerCase() : ".jpg";
            String name = "upload-" + st.newId() + ext;
            st.files.put(name, p.data());
            int[] size = Store.imageSize(p.data());
            out.add(idCard ? obj("cosPath", st.fileUrl(name)) : obj("url", st.fileUrl(name), "width", size[0], "height", size[1]));
        }
        if (out.isEmpty()) throw refuse("请选择要上传的文件");
        return out;
    }
}
