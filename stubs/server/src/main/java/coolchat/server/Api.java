// Stand-in for the app's own backend (which can't be had): the /api/* requests of the app's network.ApiClient,
// one handler per method name, answering in the envelope {"result","message","data"} with the JSON names of the
// app's entity/result classes. Money is in diamonds; no free diamonds; web pay pages are billing stand-ins that
// never report a payment as done.
package coolchat.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import coolchat.server.Server.ApiError;
import coolchat.server.Server.Raw;
import coolchat.server.Server.Req;
import coolchat.server.Store.Call;
import coolchat.server.Store.GiftEvent;
import coolchat.server.Store.Media;
import coolchat.server.Store.Order;
import coolchat.server.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

final class Api {
    interface Route { Object run(Req r, User me) throws Exception; }

    private final Server server;
    private final Store st;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> open = new HashMap<>(); // no session needed
    private final Map<String, byte[]> logs = new HashMap<>(); // uploaded log files by name

    static final long MINUTE = 60_000L, DAY = 24 * 3600_000L;
    static final String SERVICE_UID = "10000"; // the seed's customer-service account

    Api(Server server, Store st) {
        this.server = server;
        this.st = st;
        // accounts and profiles
        open.put("login", this::login);
        open.put("getAppConfig", this::appConfig);
        open.put("privacyPolicy", (r, me) -> page("/api/privacyPolicy", r));
        open.put("unipinDcb", (r, me) -> page("/api/unipinDcb", r));
        open.put("gamePortal", (r, me) -> page("/api/gamePortal", r));
        open.put("payPage", (r, me) -> page("/api/payPage", r));
        open.put("logUpload", this::logUpload);
        routes.put("getSelfInfo", this::selfInfo);
        routes.put("getBroadcasterInfo", this::userInfo);
        routes.put("getMemberInfo", this::memberInfo);
        routes.put("account", this::updateAccount);
        routes.put("updateAvatar", this::updateAvatar);
        routes.put("inviteCode", this::inviteCode);
        routes.put("inviteList", this::inviteList);
        routes.put("sendSms", this::sendSms);
        routes.put("bindPhone", this::bindPhone);
        routes.put("updateCharge", this::updateCharge);
        routes.put("postLike", this::postLike);
        routes.put("reportUser", this::reportUser);
        routes.put("blockUser", this::blockUser);
        routes.put("handleUserAction", (r, me) -> request(r, me, "userAction"));
        routes.put("sendPrompt", (r, me) -> request(r, me, "prompt"));
        routes.put("getCallSetting", this::callSetting);
        routes.put("heartbeat", this::heartbeat);
        routes.put("rtmToken", (r, me) -> token(me.rtmToken));
        routes.put("fetchRongToken", (r, me) -> token(me.imToken));
        routes.put("checkAibEligibility", this::aib);
        // lists
        routes.put("fetchIndex", this::index);
        routes.put("getUserList", (r, me) -> userList(r, me, true));
        routes.put("getUserListForVerified", (r, me) -> userList(r, me, false));
        routes.put("getOnlineUsers", this::onlineUsers);
        // media
        routes.put("uploadApply", this::storageKey);
        routes.put("getStorageKey", this::storageKey);
        routes.put("submitMedia", this::submitMedia);
        routes.put("getMediaList", this::mediaList);
        routes.put("mediaCover", (r, me) -> mediaAction(r, me, true));
        routes.put("mediaRemove", (r, me) -> mediaAction(r, me, false));
        routes.put("lockMedia", this::lockMedia);
        routes.put("buyMedia", this::buyMedia);
        routes.put("unlockVideo", this::unlockVideo);
        // gifts
        routes.put("get", this::gifts);
        routes.put("sendGift", this::sendGift);
        routes.put("getGiftInfo", this::giftInfo);
        // calls
        routes.put("requestChannel", this::requestChannel);
        routes.put("requestJoinKey", this::joinKey);
        routes.put("createCall", this::createCall);
        routes.put("renewKey", this::renew);
        routes.put("endCall", this::endCall);
        routes.put("cancelCall", (r, me) -> stopCall(r, me, "cancelled"));
        routes.put("cancelVideoCall", (r, me) -> stopCall(r, me, "cancelled"));
        routes.put("rejectVideoCall", (r, me) -> stopCall(r, me, "refused"));
        routes.put("rejectInviteCall", (r, me) -> stopCall(r, me, "refused"));
        routes.put("quitVideoChat", this::quitCall);
        routes.put("newUserPay", this::newUserPay);
        routes.put("uploadCallRecords", this::callRecords);
        // money
        routes.put("fund", this::fund);
        routes.put("getPaymentAndCommodities", this::payments);
        routes.put("getSubscriptionCommodities", this::subscriptions);
        routes.put("createOrder", this::createOrder);
        routes.put("createSubscribeOrder", this::createSubscribeOrder);
        routes.put("queryOrderStatus", this::orderStatus);
        routes.put("gpPayNotify", (r, me) -> storeNotify(r, me, false));
        routes.put("gpPaySubscriptionNotify", (r, me) -> storeNotify(r, me, true));
        routes.put("verifyPaypalPayment", this::paypal);
        routes.put("payByChannel", (r, me) -> request(r, me, "payChannel"));
    }

    Object handle(String name, Req r) throws Exception {
        if (name.startsWith("pay/")) {
            throw new ApiError(1, "the pay service is a billing stand-in: no payment was made");
        }
        Route o = open.get(name);
        if (o != null) synchronized (st) { return o.run(r, null); }
        Route route = routes.get(name);
        if (route == null) throw new ApiError(404, "unknown request " + name);
        synchronized (st) {
            User me = r.appkey == null ? null : st.byApikey.get(r.appkey);
            if (me == null) throw new ApiError(2, "Your session has expired, please sign in again");
            me.lastActive = System.currentTimeMillis();
            return route.run(r, me);
        }
    }

    // ---------------------------------------------------------------- helpers

    static int intOf(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try { return e.getAsInt(); } catch (RuntimeException x) { return def; }
    }

    static String strOf(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private User user(String uid) {
        User u = uid == null ? null : st.users.get(uid.trim());
        if (u == null) throw new ApiError(1, "no such user: " + uid);
        return u;
    }

    private String need(Req r, String... names) {
        String v = r.any(names);
        if (v == null || v.isEmpty()) throw new ApiError(1, "missing " + names[0]);
        return v;
    }

    /** Full URL of a stored object key (URLs pass through). */
    String url(Req r, String key) {
        if (key == null || key.isEmpty() || key.startsWith("http://") || key.startsWith("https://")) return key;
        String k = key.startsWith("/") ? key.substring(1) : key;
        if (k.startsWith(st.bucket() + "/")) k = k.substring(st.bucket().length() + 1);
        return r.base + "/oss/" + st.bucket() + "/" + k;
    }

    private void charge(User u, int diamonds) {
        if (diamonds <= 0) return;
        if (u.deposit < diamonds) throw new ApiError(8, "Your balance is too low, please recharge", balance(u));
        u.deposit -= diamonds;
    }

    private static JsonObject balance(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("deposit", u.deposit);
        return o;
    }

    private static void income(User u, int diamonds, String kind) {
        if (u == null || diamonds <= 0) return;
        switch (kind) {
            case "video": u.videoIncome += diamonds; break;
            case "gift": u.giftIncome += diamonds; break;
            default: u.mediaIncome += diamonds;
        }
        u.monthIncome.merge(new SimpleDateFormat("yyyy-MM").format(new Date()), diamonds, Integer::sum);
    }

    private boolean vip(User u) { return u.vipUntil > System.currentTimeMillis(); }

    /** In a call: ringing for under a minute, or connected and renewed in the last 3 minutes. */
    private boolean inCall(String uid) {
        long now = System.currentTimeMillis();
        for (Call c : st.calls.values())
            if ((c.caller.equals(uid) || c.callee.equals(uid)) && (c.state.equals("connected") && now - c.lastSeen < 3 * MINUTE
                    || c.state.equals("ringing") && now - c.createdAt < MINUTE)) return true;
        return false;
    }

    private static boolean seeded(User u) { return u.loginKey != null && u.loginKey.startsWith("seed:"); }

    /** Seed broadcasters are always around; others while they made a request in the last 3 minutes. */
    private boolean online(User u) { return seeded(u) || System.currentTimeMillis() - u.lastActive < 3 * MINUTE; }

    /** entity.Broadcaster.state: 0 online, 1 offline, 2 busy (in a call). */
    private int state(User u) {
        if (inCall(u.uid)) return 2;
        return online(u) ? 0 : 1;
    }

    private int price(User u) {
        String ch = strOf(u.p, "charge", null);
        for (JsonElement e : st.arr("charges")) {
            JsonObject c = e.getAsJsonObject();
            if (strOf(c, "uid", "").equals(ch)) return intOf(c, "value", 0);
        }
        return intOf(u.p, "chargeValues", 0);
    }

    /** The profile of u as viewer sees it (entity.Broadcaster). lastActiveAt and registerTime are spans (millis ago). */
    JsonObject profile(User u, User viewer, Req r) {
        JsonObject o = u.p.deepCopy();
        boolean self = viewer != null && viewer.uid.equals(u.uid);
        long now = System.currentTimeMillis();
        o.addProperty("uid", u.uid);
        o.addProperty("portrait", url(r, strOf(u.p, "portrait", "")));
        o.addProperty("deposit", self ? u.deposit : 0);
        o.addProperty("totalInpour", self ? u.totalInpour : 0);
        o.addProperty("isValid", vip(u) ? 1 : 0);
        o.addProperty("vipEndTime", vip(u) ? u.vipUntil : 0);
        o.addProperty("endDate", String.valueOf(u.vipUntil));
        o.addProperty("chargeValues", price(u));
        o.add("charges", st.arr("charges"));
        o.addProperty("state", state(u));
        if (state(u) == 2) o.addProperty("dnd", true); // in a call: the app shows do-not-disturb as busy
        o.addProperty("lastActiveAt", online(u) ? 0 : now - u.lastActive);
        o.addProperty("registerTime", now - u.registerTime);
        o.addProperty("created", !seeded(u) && now - u.registerTime < 14 * DAY);
        o.addProperty("activated", seeded(u) || u.activated);
        o.addProperty("followState", viewer != null && viewer.following.contains(u.uid) ? 1 : 0);
        int likes = 0;
        for (User x : st.users.values()) if (x.following.contains(u.uid)) likes++;
        o.addProperty("likeCount", likes);
        o.addProperty("income", u.videoIncome + u.giftIncome + u.mediaIncome);
        JsonArray photos = new JsonArray(), videos = new JsonArray();
        for (Media m : st.media.values()) {
            if (!m.owner.equals(u.uid)) continue;
            (m.type.equals("video") ? videos : photos).add(media(m, viewer, r));
        }
        o.add("photos", photos);
        o.add("videos", videos);
        o.add("leaderboardArrs", leaderboard(u, r));
        return o;
    }

    /** Top senders of diamonds (gifts and calls) to u. */
    private JsonArray leaderboard(User u, Req r) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (GiftEvent g : st.giftEvents.values())
            if (g.to.equals(u.uid)) sums.merge(g.from, intOf(g.gift, "diamonds", 0) * g.count, Integer::sum);
        for (Call c : st.calls.values())
            if (u.uid.equals(c.payee) && c.charged > 0) sums.merge(c.payer, c.charged, Integer::sum);
        List<Map.Entry<String, Integer>> l = new ArrayList<>(sums.entrySet());
        l.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : l.subList(0, Math.min(10, l.size()))) {
            User x = st.users.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("userId", x.uid);
            o.addProperty("nickname", strOf(x.p, "nickname", ""));
            o.addProperty("portrait", url(r, strOf(x.p, "portrait", "")));
            o.addProperty("ranking", a.size() + 1);
            a.add(o);
        }
        return a;
    }

    private JsonObject simple(User u, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", strOf(u.p, "nickname", ""));
        o.addProperty("portrait", url(r, strOf(u.p, "portrait", "")));
        return o;
    }

    /** A media record as viewer sees it (entity.MediaEntity): locked = the owner's lock, pay = viewer may play it. */
    private JsonObject media(Media m, User viewer, Req r) {
        boolean mine = viewer != null && viewer.uid.equals(m.owner);
        JsonObject o = new JsonObject();
        o.addProperty("uid", Integer.parseInt(m.uid));
        o.addProperty("type", m.type);
        o.addProperty("url", url(r, m.path));
        o.addProperty("cover", url(r, m.cover == null || m.cover.isEmpty() ? m.path : m.cover));
        o.addProperty("video", m.type.equals("video"));
        o.addProperty("locked", m.locked);
        o.addProperty("pay", mine || viewer != null && viewer.bought.contains(m.uid));
        o.addProperty("diamonds", m.diamonds);
        o.addProperty("name", m.name);
        o.addProperty("isCover", m.isCover);
        o.addProperty("selected", m.isCover); // entity.MediaEntity's cover mark
        o.addProperty("canBt", true);         // a stored record: open and its menu act on it (an upload's placeholder has false)
        return o;
    }

    private static JsonObject token(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("token", t);
        return o;
    }

    private Object request(Req r, User me, String kind) {
        JsonObject o = r.body.deepCopy();
        o.addProperty("kind", kind);
        o.addProperty("from", me.uid);
        o.addProperty("time", System.currentTimeMillis());
        st.requests.add(o);
        return null;
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Req r, User none) {
        String type = r.str("type", "google"), id = need(r, "id");
        String key = type + ":" + id;
        User u = st.byLogin.get(key);
        if (u == null) {
            u = st.newUser(null);
            u.loginKey = key;
            u.email = r.str("email");
            st.byLogin.put(key, u);
            String name = r.str("name");
            u.p.addProperty("nickname", name == null || name.isEmpty() ? "User" + u.uid : name);
            u.p.addProperty("portrait", r.str("photo", ""));
            u.p.addProperty("auth", 0);
            u.p.addProperty("level", 0);
            u.p.addProperty("intro", "");
        }
        u.lastActive = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("apikey", u.apikey);
        o.addProperty("uid", u.uid);
        o.addProperty("rtmToken", u.rtmToken);
        o.addProperty("imToken", u.imToken);
        o.addProperty("agoraAppId", strOf(config(), "agoraAppId", ""));
        o.add("broadcaster", profile(u, u, r));
        return o;
    }

    private JsonObject config() {
        JsonElement c = st.seed.get("config");
        return c != null ? c.getAsJsonObject() : new JsonObject();
    }

    private Object appConfig(Req r, User none) {
        JsonObject o = new JsonObject();
        o.add("config", config());
        return o;
    }

    private Object selfInfo(Req r, User me) { return profile(me, me, r); }

    private Object userInfo(Req r, User me) {
        String uid = r.str("uid");
        return uid == null || uid.isEmpty() ? profile(me, me, r) : profile(user(uid), me, r);
    }

    private Object memberInfo(Req r, User me) { return simple(user(need(r, "uid")), r); }

    private Object updateAccount(Req r, User me) {
        for (String k : new String[]{"nickname", "intro", "domain"}) {
            String v = r.str(k);
            if (v == null) continue;
            if (k.equals("nickname") && v.trim().isEmpty()) throw new ApiError(1, "nickname can't be empty");
            me.p.addProperty(k, v);
        }
        for (String k : new String[]{"preferOnlineOption", "preferOfflineOption"})
            if (r.str(k) != null) me.p.addProperty(k, r.num(k, 0));
        return profile(me, me, r);
    }

    private Object updateAvatar(Req r, User me) {
        String path = need(r, "path");
        if (path.contains("..") || underReview(me)) throw new ApiError(35, "the picture breaks the rules");
        me.p.addProperty("portrait", path);
        return profile(me, me, r);
    }

    /** Activates the account with an invite code: the uid of the user who invited. */
    private Object inviteCode(Req r, User me) {
        String code = need(r, "code").trim();
        if (me.activated || seeded(me)) throw new ApiError(1, "this account is already activated");
        User inviter = st.users.get(code);
        if (inviter == null || inviter.uid.equals(me.uid) || inviter.hidden) throw new ApiError(1, "no such invite code");
        me.activated = true;
        me.invitedBy = inviter.uid;
        inviter.invites.add(invite(me, 0, 0, 0));
        JsonObject o = new JsonObject();
        o.addProperty("kind", "invite");
        o.addProperty("from", inviter.uid);
        o.addProperty("uid", me.uid);
        o.addProperty("time", System.currentTimeMillis());
        st.requests.add(o);
        return profile(me, me, r);
    }

    /** An entry of the inviter's list: category 0 the friend activated, 1 the friend bought score diamonds and the inviter earned value. */
    private static JsonObject invite(User friend, int category, int value, int score) {
        JsonObject o = new JsonObject();
        o.addProperty("friend", friend.uid);
        o.addProperty("categoryId", category);
        o.addProperty("value", value);
        o.addProperty("score", score);
        o.addProperty("createdAt", System.currentTimeMillis());
        return o;
    }

    /** The friends who used my invite code and what their purchases earned me (entity.InviteDetailEntity), newest first. */
    private Object inviteList(Req r, User me) {
        JsonArray a = new JsonArray();
        for (int i = me.invites.size() - 1; i >= 0; i--) {
            JsonObject o = me.invites.get(i).deepCopy();
            User friend = st.users.get(o.remove("friend").getAsString());
            o.addProperty("nickname", strOf(friend.p, "nickname", ""));
            o.addProperty("portrait", url(r, strOf(friend.p, "portrait", "")));
            a.add(o);
        }
        return a;
    }

    /** A 6-digit code for binding a phone; there is no SMS gateway, so the text goes over the relay (kind "sms"). */
    private Object sendSms(Req r, User me) {
        String phone = need(r, "phone").trim();
        if (!phone.matches("\\+?[0-9]{6,15}")) throw new ApiError(1, "not a phone number: " + phone);
        me.smsPhone = phone;
        me.smsCode = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        me.smsAt = System.currentTimeMillis();
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("text", "Your CoolChat code is " + me.smsCode);
        server.deliver("sms", me.uid, "sms", sms.toString(), me.smsAt);
        return null;
    }

    /** Binds the phone the last code was sent to, with that code, within 10 minutes; one account per phone. */
    private Object bindPhone(Req r, User me) {
        String phone = need(r, "phone").trim(), code = need(r, "code").trim();
        if (me.smsCode == null || !phone.equals(me.smsPhone) || System.currentTimeMillis() - me.smsAt > 10 * MINUTE)
            throw new ApiError(1, "send a code to this number first");
        if (!code.equals(me.smsCode)) throw new ApiError(1, "the code is wrong");
        for (User u : st.users.values())
            if (!u.uid.equals(me.uid) && phone.equals(strOf(u.p, "phone", null))) throw new ApiError(1, "this number is bound to another account");
        me.p.addProperty("phone", phone);
        me.smsCode = null;
        return profile(me, me, r);
    }

    private Object updateCharge(Req r, User me) {
        if (!me.broadcaster()) throw new ApiError(1, "only broadcasters set a call price");
        String id = need(r, "charge");
        for (JsonElement e : st.arr("charges")) {
            if (strOf(e.getAsJsonObject(), "uid", "").equals(id)) {
                me.p.addProperty("charge", id);
                return profile(me, me, r);
            }
        }
        throw new ApiError(1, "no such price: " + id);
    }

    private Object postLike(Req r, User me) {
        User u = user(need(r, "uid"));
        if (r.num("state", 1) == 1) { if (!u.uid.equals(me.uid)) me.following.add(u.uid); } else me.following.remove(u.uid);
        return null;
    }

    private Object reportUser(Req r, User me) {
        User u = user(need(r, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("from", me.uid);
        o.addProperty("uid", u.uid);
        o.addProperty("type", r.num("type", 0));
        o.addProperty("time", System.currentTimeMillis());
        st.reports.add(o);
        return null;
    }

    private Object blockUser(Req r, User me) {
        User u = user(need(r, "uid"));
        me.blocked.add(u.uid);
        me.following.remove(u.uid);
        return null;
    }

    private Object callSetting(Req r, User me) {
        User u = user(need(r, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("chargeValues", price(u));
        o.addProperty("state", state(u));
        return o;
    }

    /** Logan's upload of one day's log file: kept, and named back (the day's start in millis, its file name). */
    private Object logUpload(Req r, User me) {
        String text = new String(r.raw, java.nio.charset.StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) throw new ApiError(1, "empty log");
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(JsonParser.parseString(text.split("\n", 2)[0]).getAsJsonObject().get("l").getAsLong());
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        String file = String.valueOf(day.getTimeInMillis());
        logs.put(file, r.raw);
        JsonObject o = new JsonObject();
        o.addProperty("file", file);
        return o;
    }

    private Object heartbeat(Req r, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("time", System.currentTimeMillis());
        return o;
    }

    /** A broadcaster that could call this user now. */
    private Object aib(Req r, User me) {
        for (User u : st.users.values())
            if (u.broadcaster() && !u.uid.equals(me.uid) && !me.blocked.contains(u.uid) && state(u) == 0
                    && !(u.p.has("dnd") && u.p.get("dnd").getAsBoolean()))
                return profile(u, me, r);
        throw new ApiError(1, "no broadcaster free");
    }

    // ---------------------------------------------------------------- lists

    private <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return all.subList(from, Math.min(all.size(), from + Math.max(0, limit)));
    }

    private List<User> visible(User me, boolean broadcasters) {
        List<User> l = new ArrayList<>();
        for (User u : st.users.values())
            if (u.broadcaster() == broadcasters && !u.hidden && !u.uid.equals(me.uid) && !me.blocked.contains(u.uid)
                    && !u.blocked.contains(me.uid)) l.add(u);
        l.sort(Comparator.comparingInt(this::state));
        return l;
    }

    private JsonArray profiles(List<User> l, User me, Req r) {
        JsonArray a = new JsonArray();
        for (User u : l) a.add(profile(u, me, r));
        return a;
    }

    private Object index(Req r, User me) {
        int offset = r.num("offset", 0), limit = r.num("limit", 18);
        List<User> all = visible(me, true);
        JsonObject o = new JsonObject();
        o.add("broadcasters", profiles(page(all, offset, limit), me, r));
        o.add("banners", offset == 0 ? banners(r) : new JsonArray());
        JsonObject p = new JsonObject();
        p.addProperty("offset", offset);
        p.addProperty("limit", limit);
        p.addProperty("total", all.size());
        p.addProperty("remain", offset + limit < all.size());
        o.add("page", p);
        return o;
    }

    /** entity.BannersEntity; seed links and covers given as paths are on this server. */
    private JsonArray banners(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.arr("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"cover", "link"})
                if (strOf(b, k, "").startsWith("/")) b.addProperty(k, r.base + strOf(b, k, ""));
            a.add(b);
        }
        return a;
    }

    private Object userList(Req r, User me, boolean broadcasters) {
        return profiles(page(visible(me, broadcasters), r.num("offset", 0), r.num("limit", 200)), me, r);
    }

    private Object onlineUsers(Req r, User me) {
        int pg = r.num("page", 0), size = r.num("pageSize", 50);
        List<User> on = new ArrayList<>();
        for (User u : visible(me, !me.broadcaster())) if (state(u) == 0) on.add(u);
        JsonObject o = new JsonObject();
        o.add("users", profiles(page(on, pg * size, size), me, r));
        o.add("banners", banners(r));
        return o;
    }

    // ---------------------------------------------------------------- media

    private Object storageKey(Req r, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("endpoint", r.base + "/oss");
        o.addProperty("bucket", st.bucket());
        o.addProperty("key", "STS." + me.uid);
        o.addProperty("secret", st.token("s"));
        o.addProperty("token", st.token("t"));
        o.addProperty("path", "u/" + me.uid);
        o.addProperty("expire", String.valueOf(System.currentTimeMillis() + 3600_000L));
        return o;
    }

    /** An account other users reported: what it uploads waits for a review (result 35) and is not shown. */
    private boolean underReview(User me) {
        for (JsonObject o : st.reports) if (strOf(o, "uid", "").equals(me.uid)) return true;
        return false;
    }

    private Object submitMedia(Req r, User me) {
        String type = r.str("type", "photo");
        if (!type.equals("photo") && !type.equals("video")) throw new ApiError(1, "unknown media type " + type);
        if (underReview(me)) throw new ApiError(35, "your " + type + " waits for a review");
        String path = need(r, "path");
        Media m = new Media(String.valueOf(st.nextMedia++), me.uid, type);
        m.path = path;
        m.cover = r.str("cover");
        m.name = r.str("name", "");
        m.createdAt = System.currentTimeMillis();
        m.diamonds = intOf(st.seed, "videoPrice", 5);
        st.media.put(m.uid, m);
        // the review follows the upload: its notice goes out a moment after this answer
        CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS, server.pool).execute(() -> systemNotice(me.uid, 10, "Your " + type + " was approved"));
        return media(m, me, r);
    }

    /**
     * A system message from the service account over the IM relay (the RongCloud stand-in's body form): the app's
     * MessageManager reads a SYSTEM text message as SystemMsg {contentType, content}; 10 = media reviewed, which
     * makes it reload the profile and the media lists.
     */
    private void systemNotice(String to, int contentType, String text) {
        JsonObject sys = new JsonObject();
        sys.addProperty("contentType", contentType);
        sys.addProperty("content", text);
        JsonObject txt = new JsonObject();
        txt.addProperty("content", sys.toString());
        txt.addProperty("extra", "");
        JsonObject body = new JsonObject();
        body.addProperty("conv", "SYSTEM");
        body.addProperty("target", to);
        body.addProperty("objectName", "RC:TxtMsg");
        body.addProperty("content", txt.toString());
        server.deliver(SERVICE_UID, to, "im", body.toString(), System.currentTimeMillis());
    }

    private Object mediaList(Req r, User me) {
        String type = r.str("type", "all");
        String uid = r.str("uid");
        User owner = uid == null || uid.isEmpty() ? me : user(uid);
        JsonArray a = new JsonArray();
        for (Media m : st.media.values())
            if (m.owner.equals(owner.uid) && (type.equals("all") || type.equals(m.type))) a.add(media(m, me, r));
        return a;
    }

    private Media ownMedia(Req r, User me) {
        Media m = st.media.get(need(r, "uid"));
        if (m == null || !m.owner.equals(me.uid)) throw new ApiError(1, "no such media");
        return m;
    }

    private Object mediaAction(Req r, User me, boolean cover) {
        Media m = ownMedia(r, me);
        if (cover) {
            for (Media x : st.media.values()) if (x.owner.equals(me.uid) && x.type.equals(m.type)) x.isCover = false;
            m.isCover = true;
        } else st.media.remove(m.uid);
        return null;
    }

    private Object lockMedia(Req r, User me) {
        Media m = ownMedia(r, me);
        m.locked = "1".equals(r.str("op", "1"));
        return media(m, me, r);
    }

    private Object buyMedia(Req r, User me) {
        Media m = st.media.get(need(r, "mediaUid"));
        if (m == null) throw new ApiError(1, "no such media");
        if (m.owner.equals(me.uid) || me.bought.contains(m.uid) || !m.locked) return balance(me);
        int price = Math.max(m.diamonds, r.num("diamonds", 0));
        charge(me, price);
        me.bought.add(m.uid);
        income(st.users.get(m.owner), price, "media");
        return balance(me);
    }

    private Object unlockVideo(Req r, User me) {
        Media m = st.media.get(need(r, "mediaUid"));
        if (m == null) throw new ApiError(1, "no such media");
        if (m.locked && !m.owner.equals(me.uid) && !me.bought.contains(m.uid))
            throw new ApiError(9, "this video is locked", media(m, me, r));
        return media(m, me, r);
    }

    // ---------------------------------------------------------------- gifts

    private Object gifts(Req r, User me) {
        JsonObject o = new JsonObject();
        JsonArray gifts = new JsonArray();
        for (JsonElement e : st.arr("gifts")) gifts.add(giftOut(r, e.getAsJsonObject()));
        o.add("gifts", gifts);
        return o;
    }

    /** A catalogue gift as the app gets it: its icon and animation file as full URLs. */
    private JsonObject giftOut(Req r, JsonObject g) {
        JsonObject o = g.deepCopy();
        o.addProperty("icon", url(r, strOf(g, "icon", "")));
        o.addProperty("animEffectUrl", url(r, strOf(g, "animEffectUrl", "")));
        return o;
    }

    private JsonObject gift(String id) {
        for (JsonElement e : st.arr("gifts"))
            if (strOf(e.getAsJsonObject(), "uid", "").equals(id)) return e.getAsJsonObject();
        throw new ApiError(1, "no such gift: " + id);
    }

    private Object sendGift(Req r, User me) {
        JsonObject g = gift(need(r, "giftUid"));
        User to = user(need(r, "toUid"));
        if (to.uid.equals(me.uid)) throw new ApiError(1, "you can't send yourself a gift");
        int count = Math.max(1, r.num("count", 1));
        int cost = intOf(g, "diamonds", 0) * count;
        charge(me, cost);
        income(to, cost, "gift");
        long now = System.currentTimeMillis();
        GiftEvent ev = new GiftEvent(st.nextGiftEvent++, me.uid, to.uid, g, count, now);
        st.giftEvents.put(ev.id, ev);
        for (Call c : st.calls.values())
            if (c.state.equals("connected") && (c.caller.equals(me.uid) && c.callee.equals(to.uid)
                    || c.callee.equals(me.uid) && c.caller.equals(to.uid))) c.gifts += cost;
        JsonObject o = new JsonObject();
        o.addProperty("uid", ev.id);
        o.addProperty("deposit", me.deposit);
        o.addProperty("time", now);
        return o;
    }

    private Object giftInfo(Req r, User me) {
        String id = need(r, "content", "id");
        GiftEvent ev;
        try { ev = st.giftEvents.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { ev = null; }
        if (ev == null || !(ev.to.equals(me.uid) || ev.from.equals(me.uid))) throw new ApiError(1, "no such gift event");
        JsonObject o = giftOut(r, ev.gift);
        o.addProperty("quantity", ev.count);
        User from = st.users.get(ev.from);
        o.addProperty("message", strOf(from.p, "nickname", ""));
        return o;
    }

    // ---------------------------------------------------------------- calls

    private Call call(Req r, User me) {
        Call c = st.calls.get(need(r, "channel"));
        if (c == null || !(c.caller.equals(me.uid) || c.callee.equals(me.uid))) throw new ApiError(1, "no such call");
        c.lastSeen = System.currentTimeMillis();
        return c;
    }

    private Object requestChannel(Req r, User me) {
        User callee = user(need(r, "uid"));
        if (callee.uid.equals(me.uid)) throw new ApiError(1, "you can't call yourself");
        if (callee.blocked.contains(me.uid)) throw new ApiError(1, "this user can't be called");
        if (inCall(callee.uid)) throw new ApiError(1, "busy");
        String payee = callee.broadcaster() ? callee.uid : me.broadcaster() ? me.uid : null;
        String payer = payee == null ? null : payee.equals(callee.uid) ? me.uid : callee.uid;
        int price = payee == null ? 0 : price(st.users.get(payee));
        if (payer != null && st.users.get(payer).deposit < price)
            throw new ApiError(8, "Your balance is too low, please recharge", balance(st.users.get(payer)));
        Call c = new Call(String.valueOf(st.nextChannel++), me.uid, callee.uid);
        c.createdAt = c.lastSeen = System.currentTimeMillis();
        c.payee = payee;
        c.payer = payer;
        c.price = price;
        st.calls.put(c.channel, c);
        JsonObject o = new JsonObject();
        o.addProperty("channel", c.channel);
        o.addProperty("price", c.price);
        return o;
    }

    /** result.data.JoinKey for one side; sustain = whole minutes the payer's balance still buys, -1 = no limit. */
    private JsonObject keyData(Call c, User me) {
        User payer = c.payer == null ? null : st.users.get(c.payer);
        String peer = c.caller.equals(me.uid) ? c.callee : c.caller;
        int sustain = payer == null || c.price == 0 ? -1 : payer.deposit / c.price;
        JsonObject o = new JsonObject();
        o.addProperty("key", c.key);
        o.addProperty("expireAt", String.valueOf(c.keyExpireAt));
        o.addProperty("deposit", me.deposit);
        o.addProperty("sustain", me.uid.equals(c.payer) ? sustain : -1);
        o.addProperty("peerSustain", peer.equals(c.payer) ? sustain : -1);
        return o;
    }

    private void newKey(Call c) {
        c.key = st.token("jk");
        c.keyExpireAt = System.currentTimeMillis() + 2 * MINUTE;
    }

    private Object joinKey(Req r, User me) {
        Call c = call(r, me);
        if (c.state.equals("ended") || c.state.equals("cancelled") || c.state.equals("refused"))
            throw new ApiError(1, "the call is over");
        if (c.payer != null && st.users.get(c.payer).deposit < c.price)
            throw new ApiError(8, "The balance is too low for this call", balance(me));
        if (c.key == null) newKey(c);
        return keyData(c, me);
    }

    /** Connected: the first minute is charged once, whichever side reports it first. */
    private Object createCall(Req r, User me) {
        Call c = call(r, me);
        if (!c.state.equals("ringing") && !c.state.equals("connected")) throw new ApiError(1, "the call is over");
        if (c.state.equals("ringing")) {
            if (c.payer != null) {
                User payer = st.users.get(c.payer);
                if (payer.deposit < c.price) throw new ApiError(8, "The balance is too low for this call", balance(me));
                payer.deposit -= c.price;
                c.charged += c.price;
                income(st.users.get(c.payee), c.price, "video");
            }
            c.minutes = 1;
            c.state = "connected";
            c.connectedAt = System.currentTimeMillis();
            newKey(c);
        }
        return keyData(c, me);
    }

    /** Per-minute renewal: the payer's renewal charges the next minute (at most one ahead of the clock). */
    private Object renew(Req r, User me) {
        Call c = call(r, me);
        if (!c.state.equals("connected")) throw new ApiError(1, "the call is not connected");
        if (me.uid.equals(c.payer)) {
            long elapsed = System.currentTimeMillis() - c.connectedAt;
            if (c.minutes < elapsed / MINUTE + 2) {
                if (me.deposit < c.price) {
                    // The payer's app turns event "call-end" into its no_enouth_money broadcast.
                    rtmEvent(c.payee, c.payer, "call-end", c.channel);
                    throw new ApiError(8, "Your balance is too low, please recharge", keyData(c, me));
                }
                me.deposit -= c.price;
                c.charged += c.price;
                c.minutes++;
                income(st.users.get(c.payee), c.price, "video");
            }
            newKey(c);
        } else if (c.payer == null) newKey(c);
        return keyData(c, me);
    }

    /**
     * A server event (message id "-1") to one app, as an RTM peer message, which the app's AgoraSignalManager acts
     * on; the relay body is the RTM stand-in's peer-message form {"t":"msg","text":...}.
     */
    private void rtmEvent(String from, String to, String event, String content) {
        JsonObject base = new JsonObject();
        base.addProperty("messageID", "-1");
        base.addProperty("event", event);
        base.addProperty("content", content);
        base.addProperty("time", System.currentTimeMillis());
        JsonObject msg = new JsonObject();
        msg.add("message", base);
        JsonObject body = new JsonObject();
        body.addProperty("t", "msg");
        body.addProperty("text", msg.toString());
        server.deliver(from, to, "rtm", body.toString(), System.currentTimeMillis());
    }

    /**
     * The operator's side, /admin/NAME with the account's "uid": "ban" (with "hours" and "reason") sends the app the
     * ban notice, "uploadLogs" asks it for today's log, which it posts to logUpload. Both go as RTM server events.
     */
    Object admin(String name, Req r) {
        synchronized (st) {
            User u = user(need(r, "uid"));
            switch (name) {
                case "ban":
                    JsonObject ban = new JsonObject();
                    ban.addProperty("durationInHours", r.num("hours", 24));
                    ban.addProperty("reason", r.str("reason", ""));
                    JsonObject notice = new JsonObject();
                    notice.addProperty("message", "Your account has been suspended");
                    notice.add("data", ban);
                    rtmEvent(SERVICE_UID, u.uid, "forbid", notice.toString());
                    return null;
                case "uploadLogs":
                    rtmEvent(SERVICE_UID, u.uid, "upload-log", "");
                    return null;
                default:
                    throw new ApiError(404, "unknown request " + name);
            }
        }
    }

    private Object endCall(Req r, User me) {
        Call c = call(r, me);
        if (c.state.equals("connected")) {
            c.state = "ended";
            c.endedAt = System.currentTimeMillis();
            c.endReason = r.str("reason");
        } else if (c.state.equals("ringing")) {
            c.state = "cancelled";
            c.endedAt = System.currentTimeMillis();
        }
        long secs = c.connectedAt == 0 ? 0 : ((c.endedAt == 0 ? System.currentTimeMillis() : c.endedAt) - c.connectedAt) / 1000;
        JsonObject o = new JsonObject();
        o.addProperty("video", c.charged);
        o.addProperty("gift", c.gifts);
        o.addProperty("callTime", String.format("%02d:%02d", secs / 60, secs % 60));
        o.addProperty("duration", secs);
        o.addProperty("deposit", me.deposit);
        return o;
    }

    private Object stopCall(Req r, User me, String how) {
        Call c = call(r, me);
        if (c.state.equals("ringing")) { c.state = how; c.endedAt = System.currentTimeMillis(); }
        return null;
    }

    private Object quitCall(Req r, User me) {
        Call c = call(r, me);
        if (c.state.equals("connected")) { c.state = "ended"; c.endedAt = System.currentTimeMillis(); c.endReason = "quit"; }
        else if (c.state.equals("ringing")) { c.state = "cancelled"; c.endedAt = System.currentTimeMillis(); }
        return null;
    }

    /** The 30-second mark of a new user's call: recorded; no money moves (no free diamonds). */
    private Object newUserPay(Req r, User me) {
        call(r, me);
        return null;
    }

    private Object callRecords(Req r, User me) {
        String list = r.str("records");
        JsonObject o = new JsonObject();
        o.addProperty("kind", "callRecords");
        o.addProperty("from", me.uid);
        o.add("records", list == null ? new JsonArray() : JsonParser.parseString(list));
        st.requests.add(o);
        return null;
    }

    // ---------------------------------------------------------------- money

    private Object fund(Req r, User me) {
        int total = me.videoIncome + me.giftIncome + me.mediaIncome;
        JsonObject o = new JsonObject();
        o.addProperty("extractable", total - me.settled);
        o.addProperty("settled", me.settled);
        o.addProperty("gift", me.giftIncome);
        o.addProperty("video", me.videoIncome);
        o.addProperty("share", me.mediaIncome);
        o.addProperty("order", 0);
        JsonArray months = new JsonArray(); // newest first
        for (Map.Entry<String, Integer> e : me.monthIncome.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("date", e.getKey());
            m.addProperty("total", e.getValue());
            months.add(m);
        }
        JsonArray rev = new JsonArray();
        for (int i = months.size() - 1; i >= 0; i--) rev.add(months.get(i));
        o.add("month", rev);
        return o;
    }

    private JsonObject commodity(String id) {
        for (JsonElement e : st.arr("commodities"))
            if (strOf(e.getAsJsonObject(), "uid", "").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject subscription(String id) {
        for (JsonElement e : st.arr("subscriptions"))
            if (strOf(e.getAsJsonObject(), "cid", "").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private Object payments(Req r, User me) {
        JsonArray countries = new JsonArray();
        for (JsonElement ce : st.arr("countries")) {
            JsonObject c = ce.getAsJsonObject().deepCopy();
            JsonArray pays = new JsonArray();
            for (JsonElement pe : st.arr("payChannels")) {
                JsonObject p = pe.getAsJsonObject().deepCopy();
                p.add("commodities", st.arr("commodities"));
                pays.add(p);
            }
            c.add("payments", pays);
            countries.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("commodities", countries);
        o.add("offlineChannels", st.arr("offlineChannels"));
        return o;
    }

    private Object subscriptions(Req r, User me) {
        JsonObject o = new JsonObject();
        o.add("commodities", st.arr("subscriptions"));
        return o;
    }

    private Order newOrder(User me, String product, boolean sub) {
        Order o = new Order(st.nextOrder++, me.uid, product, sub);
        o.createdAt = System.currentTimeMillis();
        st.orders.put(o.oid, o);
        return o;
    }

    private Object createOrder(Req r, User me) {
        String id = need(r, "commodity");
        JsonObject c = commodity(id);
        if (c == null) throw new ApiError(1, "no such product: " + id);
        Order o = newOrder(me, id, false);
        o.broadcasterId = r.str("broadcaster");
        o.payType = r.num("payType", 0);
        o.country = r.num("country", 0);
        o.channelType = r.num("channelType", 0);
        o.totalFee = intOf(c, "price", 0);
        o.value = intOf(c, "value", 0) + intOf(c, "bonus", 0);
        JsonObject d = new JsonObject();
        d.addProperty("uid", o.oid);
        d.addProperty("oid", o.oid);
        d.addProperty("totalFee", o.totalFee);
        JsonObject pay = new JsonObject();
        pay.addProperty("url", o.payType == 0 ? "" : r.base + "/api/payPage?orderId=" + o.oid + "&channel=" + o.channelType);
        d.add("payInfo", pay);
        return d;
    }

    private Object createSubscribeOrder(Req r, User me) {
        String id = need(r, "commodity");
        JsonObject s = subscription(id);
        if (s == null) throw new ApiError(1, "no such subscription: " + id);
        Order o = newOrder(me, id, true);
        o.totalFee = intOf(s, "price", 0);
        JsonObject d = new JsonObject();
        d.addProperty("oid", o.oid);
        d.addProperty("uid", o.oid);
        d.addProperty("totalFee", o.totalFee);
        return d;
    }

    private Object orderStatus(Req r, User me) {
        JsonArray a = new JsonArray();
        for (String id : need(r, "oids").split(",")) {
            Order o;
            try { o = st.orders.get(Long.parseLong(id.trim())); } catch (NumberFormatException e) { continue; }
            if (o == null || !o.uid.equals(me.uid)) continue;
            JsonObject s = new JsonObject();
            s.addProperty("oid", o.oid);
            s.addProperty("status", o.status);
            s.addProperty("productId", o.productId);
            s.addProperty("totalFee", o.totalFee);
            a.add(s);
        }
        return a;
    }

    /** The store's purchase notice: credits the product once per store order id; a repeat answers 60. */
    private Object storeNotify(Req r, User me, boolean sub) {
        String product = need(r, "productId");
        String storeOrder = need(r, "orderId");
        if (st.notifiedPurchases.contains(storeOrder)) throw new ApiError(60, "this purchase was already credited", balance(me));
        JsonObject item = sub ? subscription(product) : commodity(product);
        if (item == null) throw new ApiError(1, "no such product: " + product);
        Order order = null;
        for (Order o : st.orders.values())
            if (o.uid.equals(me.uid) && o.productId.equals(product) && o.subscription == sub && o.status == 0) { order = o; break; }
        if (order == null) { order = newOrder(me, product, sub); order.totalFee = intOf(item, "price", 0); }
        order.status = 1;
        order.paidAt = System.currentTimeMillis();
        order.storeOrderId = storeOrder;
        st.notifiedPurchases.add(storeOrder);
        if (sub) {
            int days = intOf(item, "days", 30);
            me.vipUntil = Math.max(me.vipUntil, System.currentTimeMillis()) + days * DAY;
            int bonus = intOf(item, "diamonds", 0);
            me.deposit += bonus;
        } else {
            int v = intOf(item, "value", 0) + intOf(item, "bonus", 0);
            me.deposit += v;
            me.totalInpour += intOf(item, "value", 0);
            User inviter = me.invitedBy == null ? null : st.users.get(me.invitedBy);
            if (inviter != null) {
                int earned = intOf(item, "value", 0) * intOf(st.seed, "invitePercent", 0) / 100;
                inviter.deposit += earned;
                inviter.invites.add(invite(me, 1, earned, intOf(item, "value", 0)));
            }
        }
        JsonObject d = balance(me);
        d.addProperty("oid", order.oid);
        d.addProperty("isValid", vip(me) ? 1 : 0);
        return d;
    }

    /** PayPal is a billing service: the stand-in never confirms a payment by itself. */
    private Object paypal(Req r, User me) {
        String oid = r.str("orderUid");
        Order o = null;
        try { o = oid == null ? null : st.orders.get(Long.parseLong(oid.trim())); } catch (NumberFormatException ignored) { }
        if (o != null && o.status == 1 && o.uid.equals(me.uid)) return balance(me);
        throw new ApiError(1, "The payment could not be confirmed");
    }

    // ---------------------------------------------------------------- web pages (billing stand-ins)

    Object page(String path, Req r) {
        String q = r.query.toString();
        switch (path) {
            case "/api/privacyPolicy":
                return Raw.html(html("Privacy policy", "<p>This stand-in server keeps what you do in memory only, "
                        + "until it stops. Nothing is shared.</p><p>Language: " + esc(r.query.getOrDefault("lang", "")) + "</p>"));
            case "/api/unipinDcb":
                return Raw.html(html("Carrier billing", "<p>Order " + esc(r.query.getOrDefault("orderId", ""))
                        + ", price " + esc(r.query.getOrDefault("price", "")) + ".</p>"
                        + "<p>Carrier billing is a billing service that is not available here: no payment was made.</p>"));
            case "/api/payPage":
                return Raw.html(html("Payment", "<p>Order " + esc(r.query.getOrDefault("orderId", ""))
                        + ", channel " + esc(r.query.getOrDefault("channel", "")) + ".</p>"
                        + "<p>This pay channel is a billing service that is not available here: no payment was made.</p>"));
            case "/api/gamePortal":
                return Raw.html(html("Games", "<p>No games here.</p>"));
            default:
                return new Raw(404, "text/html; charset=utf-8", html("Not found", "<p>" + esc(path) + " " + esc(q) + "</p>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
