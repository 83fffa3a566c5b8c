// Stand-in for the app's server (quavivo.newcar): HTTP routing and replies for every endpoint the app
// calls, on 127.0.0.1 only. Data lives in Store (seeded from stubs/server/seed.json), the chat hub
// in Hub. Verification codes are printed instead of sent by SMS.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Hub hub;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // ---------------------------------------------------------------- test-facing API

    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port, Store.load(new File("stubs/server/seed.json")));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        hub.closeAll();
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code "sent" to this mobile (the stand-in for the SMS). */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.codes.get(mobile);
        }
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + s.port() + "/");
    }

    private StandInServer(int port, Store store) throws IOException {
        this.store = store;
        this.hub = new Hub(store, gson);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- plumbing

    /** A refusal: HTTP code plus message (sent as both "result" and "error_description"). */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A whole reply: code, content type, body. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, JsonObject json) {
            this(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: path, query, body, language and the signed-in user (or null). */
    class Req {
        String method, path, token;
        Map<String, String> q;
        byte[] body;
        boolean en;
        Store.User user;
        private JsonObject json;

        String p(String name) {
            String v = q.get(name);
            return v == null ? "" : v.trim();
        }

        /** The body as a JSON object (empty when there is none). */
        JsonObject json() {
            if (json != null) return json;
            String s = new String(body, StandardCharsets.UTF_8).trim();
            json = s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : new JsonObject();
            return json;
        }

        String t(String ar, String en) {
            return this.en ? en : ar;
        }

        Store.User auth() {
            if (user == null) throw new Fail(401, t("يجب تسجيل الدخول أولاً", "Please sign in first"));
            return user;
        }

        Fail fail(int code, String ar, String en) {
            return new Fail(code, t(ar, en));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        boolean keepOpen = false;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            path = path.replaceAll("/+", "/");
            if (path.startsWith("/")) path = path.substring(1);
            Map<String, String> q = query(uri.getRawQuery());
            if (path.equalsIgnoreCase("signalr/connect")) {
                hub.connect(ex, q);
                keepOpen = true;
                return;
            }
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = path;
            r.q = q;
            r.body = readAll(ex.getRequestBody());
            r.en = "en".equalsIgnoreCase(ex.getRequestHeaders().getFirst("lang"));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            Reply reply;
            if (path.equalsIgnoreCase("signalr/send")) {
                reply = new Reply(200, JsonParser.parseString(hub.send(q, new String(r.body, StandardCharsets.UTF_8))).getAsJsonObject());
            } else {
                synchronized (store) {
                    r.user = store.userByToken(r.token);
                    reply = route(r);
                }
            }
            send(ex, reply);
        } catch (Fail f) {
            send(ex, new Reply(f.code, failBody(f.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Reply(500, failBody(String.valueOf(e))));
        } finally {
            if (!keepOpen) ex.close();
        }
    }

    private static JsonObject failBody(String msg) {
        return obj("status", "fail", "result", msg, "error_description", msg);
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(r.body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Builds a JSON object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    private static Reply ok(Object result) {
        return new Reply(200, obj("status", "success", "result", result));
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static String s(JsonObject o, String key, String fallback) {
        String v = s(o, key);
        return v == null ? fallback : v;
    }

    private String url(String file) {
        return "http://127.0.0.1:" + port() + "/files/" + file;
    }

    private static boolean containsIc(String a, String b) {
        return a != null && a.toLowerCase(Locale.ROOT).contains(b.toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- routes

    private Reply route(Req r) {
        String path = r.path.toLowerCase(Locale.ROOT);
        if (path.startsWith("files/")) return file(r.path.substring(6));
        switch (path) {
            // ---------- account
            case "api/account/login": return login(r);
            case "api/account/register": return register(r);
            case "api/account/sendcode": {
                r.auth();
                String mobile = r.p("mobile").isEmpty() ? r.user.phone : r.p("mobile");
                if (store.userByPhone(mobile) == null) throw r.fail(404, "رقم الجوال غير مسجل", "This mobile is not registered");
                sendCode(mobile);
                return ok(r.t("تم إرسال الرمز", "code sent"));
            }
            case "api/account/confirmcode": {
                r.auth();
                String mobile = r.p("mobile").isEmpty() ? r.user.phone : r.p("mobile");
                String code = store.codes.get(mobile);
                Store.User u = store.userByPhone(mobile);
                if (u == null || code == null || !code.equals(r.p("code")))
                    return new Reply(200, obj("status", "fail", "result", r.t("رمز التحقق غير صحيح", "Wrong verification code")));
                u.verified = true;
                return ok(r.t("تم تأكيد رقم الجوال", "Your mobile is verified"));
            }
            case "api/account/changepassword": {
                Store.User u = r.auth();
                JsonObject b = r.json();
                String old = s(b, "OldPassword", ""), np = s(b, "NewPassword", ""), cp = s(b, "ConfirmPassword", "");
                if (!u.password.equals(old)) throw r.fail(400, "كلمة المرور الحالية غير صحيحة", "The current password is wrong");
                if (np.isEmpty() || !np.equals(cp)) throw r.fail(400, "كلمتا المرور غير متطابقتين", "The new passwords do not match");
                u.password = np;
                return ok(r.t("تم تغيير كلمة المرور", "Password changed"));
            }
            case "api/account/addfcm": {
                Store.User u = r.auth();
                String token = s(r.json(), "fcm_token", "");
                if (!token.isEmpty()) store.fcmTokens.put(u.id, token);
                return new Reply(200, "application/json; charset=utf-8", String.valueOf(!token.isEmpty()).getBytes(StandardCharsets.UTF_8));
            }
            case "api/account/clientprofile": {
                Store.User u = r.auth();
                // Token fields too: the app replaces its current user with this reply.
                JsonObject o = userJson(u);
                o.addProperty("access_token", r.token);
                o.addProperty("token_type", "bearer");
                o.addProperty("expires_in", 1209599);
                return ok(o);
            }
            case "api/account/editproviderprofile": return editProfile(r);
            case "api/account/providerinfo": {
                Store.User u = store.user(r.p("provider_id"));
                if (u == null) throw r.fail(404, "مقدم الخدمة غير موجود", "Provider not found");
                return ok(obj("user_email", u.email, "user_fullname", u.fullname, "user_phone_number", u.phone,
                        "user_com_way", u.comWay, "lang", u.lang, "Details", u.details, "Long", u.lng, "Lat", u.lat, "Address", u.address));
            }
            case "api/account/getthreads": return threads(r);
            case "api/account/getthreadmessages": return threadMessages(r);
            case "api/account/getnotifications": {
                Store.User u = r.auth();
                List<Store.Notification> list = new ArrayList<>();
                for (Store.Notification n : store.notifications) if (n.userId.equals(u.id)) list.add(n);
                list.sort((a, b) -> b.cdate.compareTo(a.cdate));
                JsonArray arr = new JsonArray();
                for (Store.Notification n : list) arr.add(obj("title", n.title, "name", n.name, "cdate", n.cdate));
                return ok(arr);
            }
            // ---------- texts and lists
            case "api/offer/terms": return ok(text(r, "terms"));
            case "api/offer/about": return ok(text(r, "about"));
            case "api/offer/banks": return ok(text(r, "banks"));
            case "api/offer/getcategory": return ok(gson.toJsonTree(store.categories));
            case "api/offer/getcarstatuses": {
                JsonArray arr = new JsonArray();
                for (Store.Named n : store.statuses) arr.add(obj("status_Id", n.id, "status_Text", r.en ? n.en : n.ar));
                return ok(arr);
            }
            case "api/offer/getcities": {
                JsonArray arr = new JsonArray();
                for (Store.Named n : store.cities) arr.add(obj("City_Id", n.id, "City_Text", r.en ? n.en : n.ar));
                return ok(arr);
            }
            case "api/offer/contactus": {
                JsonObject b = r.json();
                Store.ContactMessage m = new Store.ContactMessage();
                m.name = s(b, "contact_name", "");
                m.email = s(b, "contact_email", "");
                m.message = s(b, "contact_message", "");
                if (m.message.isEmpty()) throw r.fail(400, "اكتب رسالتك", "Please write your message");
                m.userId = r.user != null ? r.user.id : null;
                m.date = Store.now();
                store.contactMessages.add(m);
                return ok(r.t("شكراً لتواصلك معنا", "Thank you, your message was sent"));
            }
            // ---------- car offers and orders
            case "api/offer/getoffers": return home(r, true);
            case "api/offer/getorders": return home(r, false);
            case "api/offer/myoffers": return mine(r, true);
            case "api/offer/myorders": return mine(r, false);
            case "api/offer/search": return search(r);
            case "api/offer/offerdetails": {
                Store.Offer o = offerParam(r, r.p("offer_id"));
                JsonObject j = offerJson(r, o);
                if (r.user != null && !r.user.id.equals(o.ownerId))
                    j.addProperty("conversation_id", store.conversationBetween(r.user.id, o.ownerId).id);
                return ok(j);
            }
            case "api/offer/addcommentoffer": {
                Store.User u = r.auth();
                Store.Offer o = offerParam(r, r.p("offer_id"));
                String text = s(r.json(), "comment_text", "");
                if (text.isEmpty()) throw r.fail(400, "اكتب تعليق", "Please write a comment");
                Store.Comment c = new Store.Comment();
                c.offerId = o.id;
                c.userId = u.id;
                c.text = text;
                c.date = Store.now();
                store.comments.add(c);
                return ok(r.t("تم إضافة التعليق", "Comment added"));
            }
            case "api/offer/addreportoffer": {
                Store.Offer o = offerParam(r, r.p("offer_id"));
                JsonObject b = r.json();
                Store.Report rep = new Store.Report();
                rep.offerId = o.id;
                rep.userId = r.user != null ? r.user.id : null;
                rep.reason = s(b, "report_reason", "");
                rep.other = s(b, "report_other", "");
                rep.date = Store.now();
                store.reports.add(rep);
                return ok(r.t("شكراً، تم إرسال البلاغ", "Thank you, your report was sent"));
            }
            case "api/offer/addoffer": return addOffer(r);
            case "api/offer/editoffer": return editOffer(r);
            case "api/offer/hideoffer": {
                Store.Offer o = ownOffer(r, r.p("offer_id"));
                o.visible = false;
                return ok(r.t("تم إخفاء العرض", "The offer is hidden"));
            }
            case "api/offer/deletephoto": {
                Store.User u = r.auth();
                String name = r.p("image").substring(r.p("image").lastIndexOf('/') + 1);
                for (Store.Offer o : store.offers)
                    for (Iterator<Store.Photo> it = o.photos.iterator(); it.hasNext(); ) {
                        Store.Photo ph = it.next();
                        if (!ph.file.equals(name)) continue;
                        if (!o.ownerId.equals(u.id)) throw r.fail(400, "هذا العرض ليس لك", "This offer is not yours");
                        it.remove();
                        store.files.remove(name);
                        return ok(r.t("تم حذف الصورة", "Photo deleted"));
                    }
                throw r.fail(404, "الصورة غير موجودة", "Photo not found");
            }
            case "api/offer/deletevideo": {
                Store.Offer o = ownOffer(r, r.p("offer_id"));
                store.files.remove(o.video);
                o.video = "";
                return ok(r.t("تم حذف الفيديو", "Video deleted"));
            }
            // ---------- polishing offers
            case "api/offer/polishingoffers": return ok(polishList(null));
            case "api/offer/mypolishingoffers": return ok(polishList(r.auth().id));
            case "api/offer/polishingofferdetails": {
                Store.PolishOffer p = store.polishOffer(r.p("id"));
                if (p == null) throw r.fail(404, "العرض غير موجود", "Offer not found");
                return ok(polishJson(p));
            }
            case "api/offer/polishingofferdetailsbycode": {
                r.auth();
                return ok(polishJson(polishByCode(r, r.p("code"))));
            }
            case "api/offer/scanoffer": {
                Store.PolishOffer p = polishByCode(r, r.p("qr"));
                if (!r.auth().isProvider || !p.companyId.equals(r.user.id))
                    throw r.fail(400, "هذا العرض ليس لك", "This offer is not yours");
                p.usersNumber++;
                return ok(r.t("تم تطبيق العرض", "applied"));
            }
            case "api/offer/editpolishingoffer": {
                JsonObject b = r.json();
                Store.PolishOffer p = ownPolish(r, s(b, "offer_id", ""));
                p.title = s(b, "offer_title", p.title);
                p.details = s(b, "offer_Details", p.details);
                p.fromDate = s(b, "FromDate", p.fromDate);
                p.toDate = s(b, "ToDate", p.toDate);
                return ok(r.t("تم حفظ العرض", "Offer saved"));
            }
            case "api/offer/deletepolishingoffer": {
                store.polishingOffers.remove(ownPolish(r, r.p("offer_id")));
                return ok(r.t("تم حذف العرض", "Offer deleted"));
            }
            default:
                throw r.fail(404, "غير موجود", "Not found");
        }
    }

    // ---------------------------------------------------------------- account

    private JsonObject userJson(Store.User u) {
        return obj("user_id", u.id, "userName", u.phone, "user_fullname", u.fullname, "user_email", u.email,
                "user_phone_number", u.phone, "user_com_way", u.comWay, "lang", u.lang, "is_provider", u.isProvider,
                "verified", u.verified, "Details", u.details, "Lat", u.lat, "Long", u.lng, "Address", u.address);
    }

    private Reply login(Req r) {
        JsonObject b = r.json();
        String name = s(b, "userName", ""), pw = s(b, "password", "");
        Store.User u = store.userByPhone(name);
        if (u == null || !u.password.equals(pw)) {
            String msg = r.t("رقم الجوال أو كلمة المرور غير صحيحة", "The mobile number or password is incorrect");
            return new Reply(400, obj("error", "invalid_grant", "error_description", msg, "status", "fail", "result", msg));
        }
        JsonObject o = obj("access_token", store.newToken(u), "token_type", "bearer", "expires_in", 1209599);
        for (Map.Entry<String, JsonElement> e : userJson(u).entrySet()) o.add(e.getKey(), e.getValue());
        return new Reply(200, o);
    }

    private Reply register(Req r) {
        JsonObject b = r.json();
        Store.User u = new Store.User();
        u.fullname = s(b, "user_fullname", "");
        u.phone = s(b, "user_phone_number", "");
        u.email = s(b, "user_email", "");
        u.password = s(b, "password", "");
        if (u.fullname.isEmpty() || u.phone.isEmpty() || u.password.isEmpty())
            throw r.fail(400, "أدخل جميع الحقول", "Please fill in all fields");
        if (!u.password.equals(s(b, "ConfirmPassword", "")))
            throw r.fail(400, "كلمتا المرور غير متطابقتين", "The passwords do not match");
        if (store.userByPhone(u.phone) != null)
            throw r.fail(400, "رقم الجوال مسجل مسبقاً", "This mobile number is already registered");
        u.id = store.nextUserId();
        u.lang = r.en ? "en" : "ar";
        u.verified = false;
        store.users.add(u);
        sendCode(u.phone);
        return ok(r.t("تم التسجيل بنجاح، أرسلنا رمز التحقق إلى جوالك", "Registered; a verification code was sent to your mobile"));
    }

    private void sendCode(String mobile) {
        System.out.println("[SMS to " + mobile + "] code " + store.newCode(mobile));
    }

    private Reply editProfile(Req r) {
        Store.User u = r.auth();
        JsonObject b = r.json();
        String phone = s(b, "user_phone_number", u.phone);
        Store.User other = store.userByPhone(phone);
        if (phone.isEmpty()) throw r.fail(400, "أدخل رقم الجوال", "Please enter the mobile number");
        if (other != null && other != u)
            throw r.fail(400, "رقم الجوال مستخدم", "This mobile number is already used");
        u.phone = phone;
        u.email = s(b, "user_email", u.email);
        u.fullname = s(b, "user_fullname", u.fullname);
        u.comWay = s(b, "user_com_way", u.comWay);
        u.lang = s(b, "lang", u.lang);
        u.details = s(b, "Details", u.details);
        u.lat = s(b, "Lat", u.lat);
        u.lng = s(b, "Long", u.lng);
        u.address = s(b, "Address", u.address);
        return ok(r.t("تم حفظ البيانات", "Profile saved"));
    }

    private String text(Req r, String key) {
        Map<String, String> t = store.texts.get(key);
        return t == null ? "" : t.get(r.en ? "en" : "ar");
    }

    // ---------------------------------------------------------------- chat

    private JsonObject messageJson(Store.Message m) {
        JsonObject o = Hub.messageAsStrings(m);
        o.addProperty("IsRead", m.read);
        return o;
    }

    private static final Comparator<Store.Message> NEWEST_FIRST = (a, b) -> {
        int c = b.date.compareTo(a.date);
        return c != 0 ? c : b.id - a.id;
    };

    private Reply threads(Req r) {
        Store.User me = r.auth();
        List<Store.Message> lasts = new ArrayList<>();
        for (Store.Conversation c : store.conversations) {
            if (!me.id.equals(c.user1) && !me.id.equals(c.user2)) continue;
            List<Store.Message> ms = store.messagesOf(c.id);
            if (!ms.isEmpty()) lasts.add(Collections.min(ms, NEWEST_FIRST));
        }
        lasts.sort(NEWEST_FIRST);
        JsonArray arr = new JsonArray();
        for (Store.Message last : lasts) {
            Store.Conversation c = store.conversation(last.conversationId);
            Store.User other = store.user(me.id.equals(c.user1) ? c.user2 : c.user1);
            int unread = 0;
            for (Store.Message m : store.messagesOf(c.id)) if (me.id.equals(m.toId) && !m.read) unread++;
            JsonObject o = messageJson(last);
            o.addProperty("Title", last.text);
            o.addProperty("Fullname", other != null ? other.fullname : "");
            o.addProperty("not_reads", String.valueOf(unread));
            arr.add(o);
        }
        return ok(arr);
    }

    private Reply threadMessages(Req r) {
        Store.User me = r.auth();
        Store.Conversation c = store.conversation(r.p("conversation_id"));
        if (c == null || (!me.id.equals(c.user1) && !me.id.equals(c.user2)))
            throw r.fail(404, "المحادثة غير موجودة", "Conversation not found");
        List<Store.Message> ms = store.messagesOf(c.id);
        ms.sort(NEWEST_FIRST);
        JsonArray arr = new JsonArray();
        for (Store.Message m : ms) arr.add(messageJson(m));
        for (Store.Message m : ms) if (me.id.equals(m.toId)) m.read = true;
        return ok(arr);
    }

    // ---------------------------------------------------------------- car offers

    private Store.Offer offerParam(Req r, String id) {
        Store.Offer o = null;
        try {
            o = store.offer(new java.math.BigDecimal(id).intValueExact());
        } catch (RuntimeException ignored) {
        }
        if (o == null) throw r.fail(404, "العرض غير موجود", "Offer not found");
        return o;
    }

    private Store.Offer ownOffer(Req r, String id) {
        Store.User u = r.auth();
        Store.Offer o = offerParam(r, id);
        if (!o.ownerId.equals(u.id)) throw r.fail(400, "هذا العرض ليس لك", "This offer is not yours");
        return o;
    }

    private JsonObject offerJson(Req r, Store.Offer o) {
        Store.User u = store.user(o.ownerId);
        Store.Named city = store.city(o.cityId), status = store.status(o.statusId);
        JsonArray photos = new JsonArray();
        for (Store.Photo p : o.photos) {
            JsonArray pair = new JsonArray();
            pair.add(url(p.file));
            pair.add(p.id);
            photos.add(pair);
        }
        List<Store.Comment> cs = store.commentsOf(o.id);
        Collections.reverse(cs); // newest first
        JsonArray comments = new JsonArray();
        for (Store.Comment c : cs) {
            Store.User cu = store.user(c.userId);
            comments.add(obj("comment_text", c.text, "comment_user_fullname", cu != null ? cu.fullname : ""));
        }
        return obj("offer_id", o.id, "offer_title", o.title, "offer_image", o.photos.isEmpty() ? "" : url(o.photos.get(0).file),
                "offer_user_fullname", u.fullname, "offer_color", o.color, "offer_age", o.age, "offer_strain", o.strain,
                "offer_date", o.date, "offer_user_phone_number", u.phone, "offer_user_Id", u.id, "offer_user_email", u.email,
                "offer_user_com_way", u.comWay, "offer_type", o.type, "offer_dates_type", o.datesType,
                "offer_quantity", o.quantity, "offer_details", o.details,
                "city", city == null ? "" : r.en ? city.en : city.ar, "city_id", o.cityId,
                "car_status", status == null ? "" : r.en ? status.en : status.ar, "car_status_id", o.statusId,
                "offer_status", o.visible, "offer_price", o.price, "offer_ltitude", o.lat, "offer_longitude", o.lng,
                "offer_video", o.video.isEmpty() ? "" : url(o.video), "show_number", o.showNumber,
                "show_chat", o.showChat, "contact_number", o.contactNumber, "featured", o.featured,
                "offer_photos", photos, "offer_comments", obj("comments", comments), "conversation_id", null);
    }

    private JsonArray offersJson(Req r, List<Store.Offer> list) {
        list.sort((a, b) -> {
            int c = b.date.compareTo(a.date);
            return c != 0 ? c : b.id - a.id;
        });
        JsonArray arr = new JsonArray();
        for (Store.Offer o : list) arr.add(offerJson(r, o));
        return arr;
    }

    private Reply home(Req r, boolean sale) {
        List<Store.Offer> all = new ArrayList<>(), featured = new ArrayList<>();
        for (Store.Offer o : store.offers) {
            if (!o.visible || o.isSale() != sale) continue;
            all.add(o);
            if (o.featured) featured.add(o);
        }
        return ok(obj("featured", offersJson(r, featured), "offers", offersJson(r, all)));
    }

    private Reply mine(Req r, boolean sale) {
        Store.User u = r.auth();
        List<Store.Offer> list = new ArrayList<>();
        for (Store.Offer o : store.offers) if (o.ownerId.equals(u.id) && o.isSale() == sale) list.add(o);
        return ok(obj("offers", offersJson(r, list)));
    }

    private Reply search(Req r) {
        String user = r.p("username"), title = r.p("title"), id = r.p("offer_id"), category = r.p("offer_dates_type"),
                strain = r.p("offer_strain"), status = r.p("car_status"), city = r.p("city");
        List<Store.Offer> list = new ArrayList<>();
        for (Store.Offer o : store.offers) {
            Store.User u = store.user(o.ownerId);
            if (!o.visible) continue;
            if (!user.isEmpty() && !containsIc(u.fullname, user) && !containsIc(u.phone, user)) continue;
            if (!title.isEmpty() && !containsIc(o.title, title)) continue;
            if (!id.isEmpty() && !id.equals(String.valueOf(o.id))) continue;
            if (!category.isEmpty() && !category.equalsIgnoreCase(o.color) && !category.equalsIgnoreCase(o.datesType)) continue;
            if (!strain.isEmpty() && !strain.equalsIgnoreCase(o.strain)) continue;
            if (!status.isEmpty() && !status.equals(o.statusId)) continue;
            if (!city.isEmpty() && !city.equals(o.cityId)) continue;
            list.add(o);
        }
        return ok(obj("offers", offersJson(r, list)));
    }

    private Reply addOffer(Req r) {
        Store.User u = r.auth();
        JsonObject b = r.json();
        Store.Offer o = new Store.Offer();
        o.ownerId = u.id;
        o.date = Store.now();
        applyOffer(r, o, b);
        if (o.title == null || o.title.isEmpty()) throw r.fail(400, "أدخل عنوان العرض", "Please enter a title");
        if (o.type == null) o.type = "";
        o.id = store.nextOfferId();
        store.offers.add(o);
        return ok(r.t("تم إضافة العرض بنجاح", "The offer was added"));
    }

    private Reply editOffer(Req r) {
        JsonObject b = r.json();
        Store.Offer o = ownOffer(r, s(b, "offer_id", ""));
        applyOffer(r, o, b);
        return ok(r.t("تم حفظ التعديلات", "Changes saved"));
    }

    /** Copies the fields present in an AddOffer/EditOffer body; new photos are added, a video replaces. */
    private void applyOffer(Req r, Store.Offer o, JsonObject b) {
        o.title = s(b, "offer_title", o.title);
        o.type = s(b, "offer_type", o.type);
        o.datesType = s(b, "offer_dates_type", o.datesType);
        o.age = s(b, "offer_age", o.age);
        o.color = s(b, "offer_color", o.color);
        o.strain = s(b, "offer_strain", o.strain);
        o.quantity = s(b, "offer_quantity", o.quantity);
        o.price = s(b, "offer_price", o.price);
        o.details = s(b, "offer_details", o.details);
        o.statusId = s(b, "car_status", o.statusId);
        o.cityId = s(b, "city", o.cityId);
        o.lat = coord(s(b, "offer_ltitude"), o.lat);
        o.lng = coord(s(b, "offer_longitude"), o.lng);
        o.showChat = flag(s(b, "show_chat"), o.showChat);
        o.showNumber = flag(s(b, "show_number"), o.showNumber);
        o.contactNumber = s(b, "contact_number", o.contactNumber);
        JsonElement photos = b.get("offer_photos");
        if (photos != null && photos.isJsonArray())
            for (JsonElement e : photos.getAsJsonArray()) {
                String code = e.isJsonObject() ? s(e.getAsJsonObject(), "photo_code", "") : "";
                if (code.isEmpty()) continue;
                byte[] data = base64(r, code);
                Store.Photo p = new Store.Photo();
                p.id = store.nextPhotoId();
                p.file = store.saveFile("photo", data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' ? "png" : "jpg", data);
                o.photos.add(p);
            }
        String video = s(b, "offer_video", "");
        if (!video.isEmpty()) {
            store.files.remove(o.video);
            o.video = store.saveFile("video", "mp4", base64(r, video));
        }
    }

    /** A coordinate as text; "" or -1 (the app's "no location") means none. */
    private static String coord(String v, String old) {
        if (v == null) return old;
        try {
            return Double.parseDouble(v) == -1 ? "" : v;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String flag(String v, String old) {
        return v == null ? old : String.valueOf(v.equalsIgnoreCase("true") || v.equals("1"));
    }

    private static byte[] base64(Req r, String code) {
        try {
            return Base64.getMimeDecoder().decode(code);
        } catch (IllegalArgumentException e) {
            throw r.fail(400, "ملف غير صالح", "Invalid file data");
        }
    }

    // ---------------------------------------------------------------- polishing offers

    private JsonObject polishJson(Store.PolishOffer p) {
        return obj("offer_id", p.id, "UsersNumber", String.valueOf(p.usersNumber), "offer_title", p.title,
                "offer_Details", p.details, "image", url(p.image), "FromDate", p.fromDate, "ToDate", p.toDate,
                "code", p.code, "company_id", p.companyId);
    }

    private JsonArray polishList(String companyId) {
        JsonArray arr = new JsonArray();
        for (Store.PolishOffer p : store.polishingOffers)
            if (companyId == null || companyId.equals(p.companyId)) arr.add(polishJson(p));
        return arr;
    }

    private Store.PolishOffer polishByCode(Req r, String code) {
        Store.PolishOffer p = store.polishOfferByCode(code);
        if (p == null) throw r.fail(404, "الرمز غير صحيح", "No offer has this code");
        return p;
    }

    private Store.PolishOffer ownPolish(Req r, String id) {
        Store.User u = r.auth();
        Store.PolishOffer p = store.polishOffer(id);
        if (p == null) throw r.fail(404, "العرض غير موجود", "Offer not found");
        if (!u.isProvider || !p.companyId.equals(u.id)) throw r.fail(400, "هذا العرض ليس لك", "This offer is not yours");
        return p;
    }

    // ---------------------------------------------------------------- files

    private Reply file(String name) {
        name = decode(name);
        byte[] data = store.file(name);
        if (data == null) throw new Fail(404, "not found");
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("mp4") ? "video/mp4" : ext.equals("3gp") ? "video/3gpp" : "application/octet-stream";
        return new Reply(200, type, data);
    }
}
