// Stand-in for the app's own backend (which can't be had): its state, held in memory. Loaded at start from the
// seed data file (stubs/server/seed.json: gift and product catalogues, pay channels, banners, a few broadcasters);
// everything users do afterwards lives here until the server stops. Api reads and changes it under its lock.
package coolchat.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    /** An account. {@code p} holds the profile under the JSON names of the app's entity.Broadcaster. */
    static final class User {
        final String uid;
        String loginKey, apikey, imToken, rtmToken, email;
        final JsonObject p = new JsonObject();
        int deposit;              // diamonds to spend
        int totalInpour;          // diamonds bought so far
        long vipUntil;            // subscription end (millis), 0 = none
        int videoIncome, giftIncome, mediaIncome, settled; // broadcaster income, diamonds
        final Map<String, Integer> monthIncome = new LinkedHashMap<>(); // "yyyy-MM" -> diamonds
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> bought = new LinkedHashSet<>();   // media uids bought
        long registerTime, lastActive;
        boolean hidden;           // service accounts: not in any list
        boolean activated;        // an invite code was entered (seed accounts count as activated)
        String invitedBy;         // the uid whose invite code activated this account
        final List<JsonObject> invites = new ArrayList<>(); // the invite screen's entries: {friend, categoryId, value, score, createdAt}
        String smsPhone, smsCode; long smsAt; // the last code sent by SMS, for binding that phone
        User(String uid) { this.uid = uid; }
        boolean broadcaster() { return Api.intOf(p, "auth", 0) == 2; }
    }

    /** A photo or video record. */
    static final class Media {
        final String uid, owner, type;   // type "photo" | "video"
        String path, cover, name;        // object keys or URLs
        boolean locked, isCover;
        int diamonds;
        long createdAt;
        Media(String uid, String owner, String type) { this.uid = uid; this.owner = owner; this.type = type; }
    }

    /** A video call, from channel request to its end. */
    static final class Call {
        final String channel, caller, callee;
        String payer, payee;     // payee = the broadcaster; null when neither side is one
        int price;               // diamonds per minute
        String state = "ringing"; // ringing, connected, ended, cancelled, refused
        long createdAt, connectedAt, endedAt, lastSeen;
        int minutes, charged, gifts;
        String key; long keyExpireAt;
        String endReason;
        Call(String channel, String caller, String callee) { this.channel = channel; this.caller = caller; this.callee = callee; }
    }

    /** An order for a product or a subscription. */
    static final class Order {
        final long oid; final String uid, productId; final boolean subscription;
        int payType, channelType, country, totalFee, value;
        String broadcasterId, storeOrderId;
        int status; // 0 unpaid, 1 paid
        long createdAt, paidAt;
        Order(long oid, String uid, String productId, boolean subscription) {
            this.oid = oid; this.uid = uid; this.productId = productId; this.subscription = subscription;
        }
    }

    /** A gift sent: what getGiftInfo answers for its id. */
    static final class GiftEvent {
        final int id; final String from, to; final JsonObject gift; final int count; final long time;
        GiftEvent(int id, String from, String to, JsonObject gift, int count, long time) {
            this.id = id; this.from = from; this.to = to; this.gift = gift; this.count = count; this.time = time;
        }
    }

    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> byApikey = new HashMap<>();
    final Map<String, User> byLogin = new HashMap<>();
    final Map<String, String> tokenUid = new HashMap<>(); // IM and RTM tokens -> uid
    final Map<String, Media> media = new LinkedHashMap<>();
    final Map<String, Call> calls = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Set<String> notifiedPurchases = new LinkedHashSet<>();
    final Map<Integer, GiftEvent> giftEvents = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> requests = new ArrayList<>();   // pay-channel requests, prompts, call records
    private final SecureRandom random = new SecureRandom();
    int nextUid = 100001, nextChannel = 1001, nextMedia = 1, nextGiftEvent = 1;
    long nextOrder = 900000001L;

    private Store(JsonObject seed) { this.seed = seed; }

    static Store load() throws IOException {
        Store s = new Store(JsonParser.parseString(readSeed()).getAsJsonObject());
        s.seedUsers();
        return s;
    }

    /** The seed file: -Dseed=path, else stubs/server/seed.json from the working directory or above the classes. */
    private static String readSeed() throws IOException {
        List<File> tries = new ArrayList<>();
        if (System.getProperty("seed") != null) tries.add(new File(System.getProperty("seed")));
        tries.add(new File("stubs/server/seed.json"));
        try {
            File f = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; f != null; f = f.getParentFile()) tries.add(new File(f, "stubs/server/seed.json"));
        } catch (Exception ignored) { }
        for (File f : tries) if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        throw new IOException("seed.json not found (give -Dseed=<path>)");
    }

    private void seedUsers() {
        for (JsonElement e : arr("broadcasters")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            User u = newUser(o.has("uid") ? o.remove("uid").getAsString() : null);
            JsonObject login = o.has("login") ? o.remove("login").getAsJsonObject() : null;
            if (o.has("deposit")) u.deposit = o.remove("deposit").getAsInt();
            if (o.has("hidden")) u.hidden = o.remove("hidden").getAsBoolean();
            long away = o.has("lastActiveAt") ? o.remove("lastActiveAt").getAsLong() : 0; // millis since last around
            for (Map.Entry<String, JsonElement> f : o.entrySet()) u.p.add(f.getKey(), f.getValue());
            if (login != null) {
                u.loginKey = login.get("type").getAsString() + ":" + login.get("id").getAsString();
                byLogin.put(u.loginKey, u);
            }
            u.registerTime = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
            u.lastActive = System.currentTimeMillis() - away;
        }
    }

    JsonArray arr(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    String bucket() { return seed.has("bucket") ? seed.get("bucket").getAsString() : "coolchat"; }

    String token(String prefix) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A new account with its session key and IM/RTM tokens; uid given (seed) or the next free one. */
    User newUser(String uid) {
        if (uid == null) { while (users.containsKey(String.valueOf(nextUid))) nextUid++; uid = String.valueOf(nextUid++); }
        User u = new User(uid);
        u.apikey = token("k");
        u.imToken = token("im");
        u.rtmToken = token("rtm");
        u.registerTime = u.lastActive = System.currentTimeMillis();
        u.p.addProperty("uid", uid);
        users.put(uid, u);
        byApikey.put(u.apikey, u);
        tokenUid.put(u.imToken, uid);
        tokenUid.put(u.rtmToken, uid);
        return u;
    }

    String uidByToken(String token) {
        synchronized (this) {
            String uid = tokenUid.get(token);
            if (uid == null && byApikey.containsKey(token)) uid = byApikey.get(token).uid; // the session key works too
            return uid;
        }
    }
}
