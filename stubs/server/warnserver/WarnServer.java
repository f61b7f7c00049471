/*
 * Stand-in for the warning server that handlers.Connection talks to, written from its callers and
 * the contract in JOBS.md. It runs on this machine (JDK's com.sun.net.httpserver), keeps its state
 * per DeviceID header in memory, reads postcodes, warn filters and texts from the data files beside
 * it (stubs/data/warnserver) and draws card and map images as plain PNGs.
 */
package warnserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class WarnServer {

    public static final String BASE_PATH = "/API/unwetteralarm/Register/v2/";

    /** What the server holds for one device. */
    public static class DeviceState {
        public String pushToken;
        public boolean reported;
        public final List<JSONObject> locations = new ArrayList<>();
        public final Map<Integer, Boolean> filters = new HashMap<>();
    }

    private final List<JSONObject> postcodes = table("plz.tsv");
    private final List<JSONObject> warnfilters = table("warnfilter.tsv");
    private final List<String> cardRegions = lines("cards.txt");
    private final Map<String, DeviceState> devices = new LinkedHashMap<>();
    private final HttpServer server;

    public WarnServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    /** The API base that Connection builds its addresses on. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized DeviceState device(String deviceId) {
        return devices.get(deviceId);
    }

    /** Registers a device with its push token, or gives a known one the new token. */
    public synchronized DeviceState register(String deviceId, String pushToken) {
        DeviceState device = devices.get(deviceId);
        if (device == null) {
            device = new DeviceState();
            devices.put(deviceId, device);
        }
        device.pushToken = pushToken;
        return device;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String function = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String deviceId = exchange.getRequestHeaders().getFirst("DeviceID");
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer;
        try {
            synchronized (this) {
                answer = deviceId == null || deviceId.isEmpty()
                        || !"Android".equals(exchange.getRequestHeaders().getFirst("DeviceType"))
                        ? error(10, "DeviceType and DeviceID headers needed")
                        : answer(function, deviceId, params);
            }
        } catch (JSONException | RuntimeException e) {
            try {
                answer = error(99, String.valueOf(e.getMessage()));
            } catch (JSONException unexpected) {
                throw new IllegalStateException(unexpected);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String function, String deviceId, Map<String, String> params) throws JSONException {
        DeviceState device = devices.get(deviceId);
        switch (function) {
            case "registerDevice": {
                String token = params.get("PushToken");
                if (token == null || token.isEmpty()) return error(20, "PushToken missing");
                register(deviceId, token);
                return ok().put("registered", true);
            }
            case "updatePushToken": {
                String token = params.get("PushToken");
                if (token == null || token.isEmpty()) return error(20, "PushToken missing");
                if (device == null) return ok().put("registered", false).put("updated", false);
                device.pushToken = token;
                return ok().put("registered", true).put("updated", true);
            }
            case "sendServiceID":
                if (device == null) return error(30, "device not registered");
                device.reported = true;
                return ok().put("reported", true);
            case "checkPLZ": {
                JSONArray found = new JSONArray();
                for (JSONObject location : postcodes) {
                    if (location.getString("PLZ").equals(params.get("PLZ"))
                            && (params.get("Region") == null || location.getString("RegionID").equals(params.get("Region")))) {
                        found.put(location);
                    }
                }
                return found.length() == 0 ? error(40, "PLZ not found") : ok().put("locations", found);
            }
            case "addPLZ": {
                if (device == null) return error(30, "device not registered");
                JSONObject location = location(params.get("LocationID"), params.get("RegionID"));
                if (location == null) return error(50, "location not found");
                if (device.locations.contains(location)) return error(90, "location already registered");
                device.locations.add(location);
                return ok().put("addedPLZ", true);
            }
            case "removePLZ": {
                if (device == null) return error(30, "device not registered");
                return ok().put("removedPLZ", device.locations.remove(location(params.get("LocationID"), params.get("RegionID"))));
            }
            case "getMyLocations":
                return ok().put("locations", new JSONArray(device == null ? new ArrayList<>() : device.locations));
            case "getWarnfilterSettings": {
                JSONArray settings = new JSONArray();
                for (JSONObject filter : warnfilters) {
                    int id = filter.getInt("id");
                    boolean activated = device != null && device.filters.containsKey(id)
                            ? device.filters.get(id) : filter.getInt("activated") == 1;
                    settings.put(new JSONObject(filter.toString()).put("activated", activated));
                }
                return ok().put("settings", settings);
            }
            case "turnOnWarnfilter":
            case "turnOffWarnfilter": {
                if (device == null) return error(30, "device not registered");
                boolean on = function.equals("turnOnWarnfilter");
                for (JSONObject filter : warnfilters) {
                    if (filter.getString("id").equals(params.get("WarnfilterID"))) {
                        device.filters.put(filter.getInt("id"), on);
                        return ok().put(on ? "added" : "removed", true);
                    }
                }
                return error(60, "warn filter not found");
            }
            case "getStaticMap": {
                for (JSONObject location : postcodes) {
                    if (location.getString("LocationID").equals(params.get("LocationID"))) {
                        return ok().put("mapimage", png(location.getString("PLZ")));
                    }
                }
                return error(50, "location not found");
            }
            case "getDWDCard":
                return cardRegions.contains(params.get("CardRegion"))
                        ? ok().put("card", png(params.get("CardRegion"))) : error(70, "card region not found");
            case "getFAQList":
                return ok().put("faq", texts("faq.tsv"));
            case "getImpressum":
                return ok().put("impressum", texts("impressum.tsv"));
            case "getDatenschutz":
                return ok().put("datenschutz", texts("datenschutz.tsv"));
            default:
                return error(404, "unknown function " + function);
        }
    }

    public JSONObject location(String locationId, String regionId) throws JSONException {
        for (JSONObject location : postcodes) {
            if (location.getString("LocationID").equals(locationId) && location.getString("RegionID").equals(regionId)) {
                return location;
            }
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false);
    }

    private static JSONObject error(int id, String message) throws JSONException {
        return new JSONObject().put("error", true).put("errorid", id).put("message", message);
    }

    /** Text entries; an empty header is left out, as the server does for sections without one. */
    private static JSONArray texts(String file) throws JSONException {
        JSONArray entries = new JSONArray();
        for (JSONObject row : table(file)) {
            if (row.getString("header").isEmpty()) row.remove("header");
            entries.put(row.put("id", row.getInt("id")));
        }
        return entries;
    }

    /** A solid 64x64 PNG whose colour follows the name, as Base64. */
    private static String png(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static List<String> lines(String file) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WarnServer.class.getResourceAsStream("/warnserver/" + file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) lines.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return lines;
    }

    /** Tab-separated rows under a header line, each as a JSON object of strings. */
    private static List<JSONObject> table(String file) {
        List<String> lines = lines(file);
        String[] columns = lines.get(0).split("\t");
        List<JSONObject> rows = new ArrayList<>();
        try {
            for (String line : lines.subList(1, lines.size())) {
                String[] values = line.split("\t", -1);
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) row.put(columns[i], values[i]);
                rows.add(row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
