// Stand-in for the app's server (quavivo.newcar): the in-memory data model, seeded from
// stubs/server/seed.json (keys == field names below). Tests read these public fields for assertions;
// the server changes them only while holding the store's lock (synchronized (store)).
package standin.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {

    public static class User {
        public String id, phone, password, fullname, email, comWay = "", lang = "ar";
        public String details = "", lat = "", lng = "", address = "";
        public boolean isProvider, verified;
    }

    public static class Photo {
        public String id, file;
    }

    public static class Offer {
        public int id;
        public String ownerId, title, type, color, strain, datesType, age, quantity = "", price, details;
        public String cityId = "", statusId = "", lat = "", lng = "", video = "", contactNumber = "", date;
        public String showNumber = "false", showChat = "false"; // as the app's OfferClass: text
        public boolean featured, visible = true;
        public List<Photo> photos = new ArrayList<>();

        /** An item is an order (wanted) unless its type says sale. */
        public boolean isSale() {
            String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
            return t.contains("\u0628\u064a\u0639") || t.contains("sale");
        }
    }

    public static class Comment {
        public int offerId;
        public String userId, text, date;
    }

    public static class PolishOffer {
        public String id, companyId, title, details, image, fromDate, toDate, code;
        public int usersNumber;
    }

    public static class Conversation {
        public String id, user1, user2;
    }

    public static class Message {
        public int id;
        public String conversationId, fromId, fromName, toId, toName, text, date;
        public boolean read;
    }

    public static class Notification {
        public String userId, title, name, cdate;
    }

    public static class Report {
        public int offerId;
        public String userId, reason, other, date;
    }

    public static class ContactMessage {
        public String userId, name, email, message, date;
    }

    /** A city or a car status: id with Arabic and English text. */
    public static class Named {
        public String id, ar, en;
    }

    public static class Category {
        public String category;
        public List<String> sub_category = new ArrayList<>();
    }

    public List<User> users = new ArrayList<>();
    public List<Offer> offers = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<PolishOffer> polishingOffers = new ArrayList<>();
    public List<Conversation> conversations = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<Report> reports = new ArrayList<>();
    public List<ContactMessage> contactMessages = new ArrayList<>();
    public List<Named> cities = new ArrayList<>();
    public List<Named> statuses = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    /** "terms" / "about" / "banks" -> {"ar": html, "en": html} */
    public Map<String, Map<String, String>> texts = new HashMap<>();

    // Runtime state (not part of the seed file).
    /** bearer token -> user id */
    public transient Map<String, String> tokens = new HashMap<>();
    /** user id -> last FCM token sent by addFcm */
    public transient Map<String, String> fcmTokens = new LinkedHashMap<>();
    /** mobile -> last verification code */
    public transient Map<String, String> codes = new HashMap<>();
    /** uploaded files by name (seed files are read from filesDir) */
    public transient Map<String, byte[]> files = new HashMap<>();
    public transient File filesDir;
    private transient Random random = new Random();
    private transient int fileCounter;

    public static Store load(File seed) {
        try (Reader r = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            s.filesDir = new File(seed.getAbsoluteFile().getParentFile(), "files");
            return s;
        } catch (IOException e) {
            throw new RuntimeException("cannot read seed " + seed.getAbsolutePath(), e);
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- look-ups ----

    public User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User userByToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    public Offer offer(int id) {
        for (Offer o : offers) if (o.id == id) return o;
        return null;
    }

    public PolishOffer polishOffer(String id) {
        for (PolishOffer p : polishingOffers) if (p.id.equals(id)) return p;
        return null;
    }

    public PolishOffer polishOfferByCode(String code) {
        for (PolishOffer p : polishingOffers) if (p.code.equalsIgnoreCase(code.trim())) return p;
        return null;
    }

    public Conversation conversation(String id) {
        for (Conversation c : conversations) if (c.id.equals(id)) return c;
        return null;
    }

    /** The conversation between two users, made on first use. */
    public Conversation conversationBetween(String a, String b) {
        for (Conversation c : conversations)
            if ((c.user1.equals(a) && c.user2.equals(b)) || (c.user1.equals(b) && c.user2.equals(a))) return c;
        Conversation c = new Conversation();
        int max = 0;
        for (Conversation x : conversations) max = Math.max(max, Integer.parseInt(x.id));
        c.id = String.valueOf(max + 1);
        c.user1 = a;
        c.user2 = b;
        conversations.add(c);
        return c;
    }

    public List<Message> messagesOf(String conversationId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.conversationId.equals(conversationId)) list.add(m);
        return list;
    }

    public List<Comment> commentsOf(int offerId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.offerId == offerId) list.add(c);
        return list;
    }

    public Named city(String id) {
        for (Named n : cities) if (n.id.equals(id)) return n;
        return null;
    }

    public Named status(String id) {
        for (Named n : statuses) if (n.id.equals(id)) return n;
        return null;
    }

    // ---- changes ----

    public String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    public String newCode(String mobile) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(mobile, code);
        return code;
    }

    public String nextUserId() {
        int max = 0;
        for (User u : users) max = Math.max(max, Integer.parseInt(u.id));
        return String.valueOf(max + 1);
    }

    public int nextOfferId() {
        int max = 0;
        for (Offer o : offers) max = Math.max(max, o.id);
        return max + 1;
    }

    public String nextPhotoId() {
        int max = 0;
        for (Offer o : offers) for (Photo p : o.photos) max = Math.max(max, Integer.parseInt(p.id));
        return String.valueOf(max + 1);
    }

    public int nextMessageId() {
        int max = 0;
        for (Message m : messages) max = Math.max(max, m.id);
        return max + 1;
    }

    /** Keeps an uploaded file in memory and returns its name. */
    public String saveFile(String prefix, String ext, byte[] data) {
        String name = prefix + "_" + (++fileCounter) + "." + ext;
        files.put(name, data);
        return name;
    }

    /** An uploaded file, or a seed file from stubs/server/files; null if there is none. */
    public byte[] file(String name) {
        byte[] data = files.get(name);
        if (data != null || name.contains("/") || name.contains("\\") || name.startsWith(".")) return data;
        File f = new File(filesDir, name);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
