// A replacement of the CRBT server, for runs and tests on this machine (the real one can't be reached): it answers
// RestManager's calls from the JSON files of its data folder, serves the placeholder media it makes at start, and
// keeps in memory the profiles, activations and logs the app sends.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Settings: port (system property crbt.port, default 8089) and data folder (crbt.data, default
 * stubs/server/data/crbt). API calls answer HTTP 200 with {successful, data, errorCode, message};
 * errorCode 1 = a needed field is missing, 2 = unknown ad, 3 = a field's value can't be read.
 */
public class CrbtServer implements HttpHandler {

    /** An ad log entry as the app sends it. */
    public static class AdLog {
        public int id, heard, click, video;
    }

    /** A shown notification as the app sends it. */
    public static class NotificationLog {
        public int id, type;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final List<String> CALLS = Arrays.asList("ads", "charities", "contents", "notifications", "winners",
            "videoLink", "profile", "activation", "adLogs", "notificationLogs", "personCallLog");

    private final int port;
    private final File dataDir;
    private final Gson gson = new Gson();
    private HttpServer server;
    private JsonArray ads, charities, notifications, winners;
    private JsonObject contents;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> userIds = new HashMap<>();
    private final Map<Integer, Map<String, String>> profiles = new HashMap<>();
    private final Map<Integer, Boolean> activations = new HashMap<>();
    private final Map<Integer, List<AdLog>> adLogs = new HashMap<>();
    private final Map<Integer, List<NotificationLog>> notificationLogs = new HashMap<>();
    private final Map<String, Map<String, String>> callLogs = new LinkedHashMap<>();

    public CrbtServer() {
        this(Integer.getInteger("crbt.port", 8089), new File(System.getProperty("crbt.data", "stubs/server/data/crbt")));
    }

    public CrbtServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    /** Arguments: [port [data folder]]. */
    public static void main(String[] args) throws IOException {
        if (args.length > 0)
            System.setProperty("crbt.port", args[0]);
        if (args.length > 1)
            System.setProperty("crbt.data", args[1]);
        CrbtServer crbtServer = new CrbtServer();
        crbtServer.start();
        System.out.println("CRBT server on http://localhost:" + crbtServer.port + "/ with data " + crbtServer.dataDir);
    }

    /** Reads the data, makes the placeholder files it names and starts listening. */
    public synchronized void start() throws IOException {
        ads = read("ads.json").getAsJsonArray();
        charities = read("charities.json").getAsJsonArray();
        contents = read("contents.json").getAsJsonObject();
        notifications = read("notifications.json").getAsJsonArray();
        winners = read("winners.json").getAsJsonArray();
        for (JsonElement ad : ads)
            for (String key : new String[]{"image", "song", "video"})
                make(ad.getAsJsonObject().get(key).getAsString());
        for (JsonElement charity : charities)
            make(charity.getAsJsonObject().get("picture").getAsString());
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonElement read(String name) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, name)), "UTF-8");
        try {
            return JsonParser.parseReader(reader);
        } finally {
            reader.close();
        }
    }

    /** A solid 64x64 picture (png or jpg), a half-second silent WAV, or a few bytes standing for a video. */
    private void make(String name) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("png") || ext.equals("jpg")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++)
                image.setRGB(i % 64, i / 64, name.hashCode() & 0xffffff);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, ext, out);
            files.put(name, out.toByteArray());
        } else if (ext.equals("wav")) {
            int n = 8000; // bytes of zero samples: 0.5 s of 16-bit mono PCM at 8 kHz
            ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(n);
            files.put(name, wav.array());
        } else {
            files.put(name, ("placeholder video " + name).getBytes("UTF-8"));
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = params(exchange);
        if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
            String ext = path.substring(path.lastIndexOf('.') + 1);
            String type = ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("wav") ? "audio/wav" : "video/mp4";
            send(exchange, 200, type, files.get(path.substring(6)));
            return;
        }
        if (!CALLS.contains(path)) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            reply.add("data", gson.toJsonTree(answer(path, params)));
            reply.addProperty("successful", true);
            reply.addProperty("errorCode", 0);
            reply.addProperty("message", "OK");
        } catch (Fail fail) {
            reply.addProperty("successful", false);
            reply.addProperty("errorCode", fail.code);
            reply.addProperty("message", fail.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
    }

    private Object answer(String call, Map<String, String> params) {
        need(params, "softwareId");
        int user = number(params, "userId");
        switch (call) {
            case "ads":
                JsonArray adList = new JsonArray();
                for (JsonElement element : ads) {
                    JsonObject ad = element.getAsJsonObject().deepCopy();
                    ad.addProperty("imageUrl", url(ad.remove("image")));
                    ad.addProperty("songUrl", url(ad.remove("song")));
                    ad.remove("video");
                    adList.add(ad);
                }
                return adList;
            case "charities":
                JsonArray charityList = new JsonArray();
                for (JsonElement element : charities) {
                    JsonObject charity = element.getAsJsonObject().deepCopy();
                    charity.addProperty("pictureUrl", url(charity.remove("picture")));
                    charityList.add(charity);
                }
                return charityList;
            case "contents":
                return contents;
            case "notifications":
                return notifications;
            case "winners":
                return winners;
            case "videoLink":
                JsonObject ad = find(ads, number(params, "adId"));
                if (ad == null)
                    throw new Fail(2, "unknown ad " + params.get("adId"));
                JsonObject link = new JsonObject();
                link.addProperty("url", url(ad.get("video")));
                return link;
            case "profile":
                String imei = need(params, "imei");
                boolean active = Boolean.parseBoolean(need(params, "active"));
                Integer id = userIds.get(imei);
                if (id == null) {
                    id = userIds.size() + 1;
                    userIds.put(imei, id);
                }
                profiles.put(id, params);
                activations.put(id, active);
                JsonObject profile = new JsonObject();
                profile.addProperty("userID", id);
                profile.addProperty("score", score(id));
                return profile;
            case "activation":
                activations.put(user, Boolean.parseBoolean(need(params, "active")));
                JsonObject activation = new JsonObject();
                activation.addProperty("active", activations.get(user));
                return activation;
            case "adLogs":
                List<AdLog> acceptedAdLogs = new ArrayList<>();
                for (AdLog log : items(params, AdLog[].class))
                    if (find(ads, log.id) != null)
                        acceptedAdLogs.add(log);
                list(adLogs, user).addAll(acceptedAdLogs);
                return acceptedAdLogs;
            case "notificationLogs":
                List<NotificationLog> acceptedNotificationLogs = new ArrayList<>();
                for (NotificationLog log : items(params, NotificationLog[].class))
                    if (find(notifications, log.id) != null)
                        acceptedNotificationLogs.add(log);
                list(notificationLogs, user).addAll(acceptedNotificationLogs);
                return acceptedNotificationLogs;
            default: // "personCallLog": one row per user and day; a day sent again replaces its row
                for (String field : new String[]{"calls", "adCalls", "startTime", "endTime"})
                    number(params, field);
                long date;
                try {
                    date = Long.parseLong(need(params, "date"));
                } catch (NumberFormatException e) {
                    throw new Fail(3, "date is not a number");
                }
                callLogs.put(user + "/" + date, params);
                JsonObject row = new JsonObject();
                row.addProperty("date", date);
                return row;
        }
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty())
            throw new Fail(1, "missing field " + name);
        return value;
    }

    private static int number(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(need(params, name));
        } catch (NumberFormatException e) {
            throw new Fail(3, name + " is not a number");
        }
    }

    private <T> List<T> items(Map<String, String> params, Class<T[]> type) {
        try {
            return Arrays.asList(gson.fromJson(need(params, "items"), type));
        } catch (JsonParseException e) {
            throw new Fail(3, "items is not a JSON list");
        }
    }

    private static <T> List<T> list(Map<Integer, List<T>> map, int user) {
        List<T> list = map.get(user);
        if (list == null)
            map.put(user, list = new ArrayList<>());
        return list;
    }

    private static JsonObject find(JsonArray array, int id) {
        for (JsonElement element : array)
            if (element.getAsJsonObject().get("id").getAsInt() == id)
                return element.getAsJsonObject();
        return null;
    }

    private String url(JsonElement fileName) {
        return "http://localhost:" + port + "/files/" + fileName.getAsString();
    }

    private int contentsScore(String name) {
        return contents.get(name).getAsInt();
    }

    /** What the user's ad logs earned with the contents' scores. */
    public synchronized int score(int userId) {
        int score = 0;
        for (AdLog log : list(adLogs, userId))
            score += log.heard * contentsScore("callScore") + log.click * contentsScore("clickScore")
                    + log.video * contentsScore("videoScore");
        return score;
    }

    /** The fields of the user's last sent profile (imei, phone, ageRange, gender, state, ...), or null. */
    public synchronized Map<String, String> profile(int userId) {
        return profiles.get(userId);
    }

    /** The user's last sent activation state, or null when none came. */
    public synchronized Boolean activation(int userId) {
        return activations.get(userId);
    }

    public synchronized List<AdLog> adLogs(int userId) {
        return new ArrayList<>(list(adLogs, userId));
    }

    public synchronized List<NotificationLog> notificationLogs(int userId) {
        return new ArrayList<>(list(notificationLogs, userId));
    }

    /** The user's stored call-log rows (calls, adCalls, startTime, endTime, date), one per day. */
    public synchronized List<Map<String, String>> callLogs(int userId) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> row : callLogs.entrySet())
            if (row.getKey().startsWith(userId + "/"))
                rows.add(row.getValue());
        return rows;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; )
            body.write(buffer, 0, read);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
