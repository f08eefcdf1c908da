// Replacement for the app messages campaign server (PromoNetwork's POSTs of AES-encrypted JSON, answered in Base64), serving the campaigns of campaigns.json beside it.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a POST whose body is a JSON request encrypted with the secret key of the app named in
 * the amApplicationCode header (AES/ECB with PKCS#7 padding) with {"error":0,...} encrypted the same
 * way and Base64 encoded. It serves the app's campaigns, records impressions, clicks and downloads
 * per device, keeps each device's run/day history per app (a run is a get_data), and lists as
 * installed the campaigns a device has seen or installed. A GET serves the images beside it
 * (/images/NAME) and the attribution links it hands out (/adjust). Loopback only.
 */
public class CampaignServer {

    private static final int MAX_BODY = 64 * 1024;
    private static final long DAY_MS = 24L * 3600L * 1000L;

    private final HttpServer server;
    private final Map<String, JSONObject> apps = new HashMap<String, JSONObject>();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final List<JSONObject> recorded = new ArrayList<JSONObject>();

    /**
     * What the server knows of one device of one app.
     */
    private static class Device {
        long firstSeen = System.currentTimeMillis();
        int runs;
        Set<Integer> installed = new LinkedHashSet<Integer>();
        JSONArray promotions = new JSONArray();
    }

    private CampaignServer(HttpServer server) throws IOException, JSONException {
        this.server = server;
        JSONArray list = new JSONObject(new String(read("campaigns.json"), StandardCharsets.UTF_8)).getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            apps.put(list.getJSONObject(i).getString("app_code"), list.getJSONObject(i));
        }
    }

    public static CampaignServer start(int port) throws IOException, JSONException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final CampaignServer campaignServer = new CampaignServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                campaignServer.handle(exchange);
            }
        });
        http.start();
        return campaignServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests recorded for an action (add_impression, add_click, add_download, get_adjust_url
     * or adjust_visit), oldest first, each with the app code under "app".
     */
    public synchronized List<JSONObject> recorded(String action) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject request : recorded) {
            if (action.equals(request.optString("action"))) {
                result.add(request);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "text/plain";
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject app = apps.get(exchange.getRequestHeaders().getFirst("amApplicationCode"));
                if (app == null) {
                    status = 403;
                    body = new byte[0];
                } else {
                    byte[] key = app.getString("secret_key").getBytes(StandardCharsets.UTF_8);
                    JSONObject request = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE, key,
                            readBody(exchange.getRequestBody())), StandardCharsets.UTF_8));
                    String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    JSONObject answer = answer(app, request, host);
                    System.out.println("CampaignServer: " + request.optString("action") + " -> error " + answer.optInt("error"));
                    body = Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, key,
                            answer.toString().getBytes(StandardCharsets.UTF_8)));
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/images/")) {
                body = read(path.substring("/images/".length()));
                type = "image/png";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/adjust")) {
                synchronized (this) {
                    recorded.add(new JSONObject().put("action", "adjust_visit")
                            .put("query", String.valueOf(exchange.getRequestURI().getRawQuery())));
                }
                body = new byte[0];
            } else {
                status = 405;
                body = new byte[0];
            }
        } catch (Exception e) {
            System.out.println("CampaignServer: bad request " + e);
            status = 400;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * Does the work of one action and returns its answer; error 1 for an unknown action or
     * campaign.
     */
    private synchronized JSONObject answer(JSONObject app, JSONObject request, String host) throws JSONException {
        String action = request.getString("action");
        String appCode = app.getString("app_code");
        Device device = devices.get(appCode + "/" + request.optString("device_id"));
        if (device == null) {
            device = new Device();
            devices.put(appCode + "/" + request.optString("device_id"), device);
        }
        JSONObject answer = new JSONObject().put("error", 0);

        if ("get_history".equals(action)) {
            answer.put("data", new JSONObject()
                    .put("days", (int) ((System.currentTimeMillis() - device.firstSeen) / DAY_MS))
                    .put("runs", device.runs));
        } else if ("get_data".equals(action)) {
            device.runs++;
            JSONArray campaigns = new JSONArray(app.getJSONArray("campaigns").toString());
            for (int i = 0; i < campaigns.length(); i++) {
                resolveImages(campaigns.getJSONObject(i).getJSONArray("instances"), host);
            }
            answer.put("data", campaigns);
        } else if ("get_service_info".equals(action)) {
            JSONArray installed = new JSONArray();
            for (int id : device.installed) {
                installed.put(new JSONObject().put("id", String.valueOf(id)));
            }
            answer.put("installed_list", installed).put("promotion_list", device.promotions);
        } else if ("get_adjust_url".equals(action)) {
            record(appCode, request);
            answer.put("data", host + "/adjust?key=" + request.getString("promotion_app_sdk_key")
                    + "&campaign=" + request.getString("adjustCampaign") + "&type=" + request.getString("adjustAdsType"));
        } else if (action.startsWith("add_") && campaign(app, request.getInt("compaignID")) == null) {
            answer.put("error", 1);
        } else if ("add_impression".equals(action)) {
            record(appCode, request);
            device.installed.add(request.getInt("compaignID"));
        } else if ("add_click".equals(action)) {
            record(appCode, request);
            String key = request.getString("promotion_app_sdk_key");
            // A click on another app's store page waits in the promotion list for its install
            if (request.optInt("storePromotion") == 1 && !key.equals(appCode)) {
                device.promotions.put(new JSONObject().put("promotion_app_sdk_key", key)
                        .put("compaignID", request.getInt("compaignID")).put("instanceID", request.getInt("instanceID")));
            }
        } else if ("add_download".equals(action)) {
            record(appCode, request);
            device.installed.add(request.getInt("compaignID"));
            device.promotions = request.getJSONArray("promoList");
        } else {
            answer.put("error", 1);
        }
        return answer;
    }

    private void record(String appCode, JSONObject request) throws JSONException {
        recorded.add(new JSONObject(request.toString()).put("app", appCode));
    }

    private static JSONObject campaign(JSONObject app, int id) throws JSONException {
        JSONArray campaigns = app.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.getJSONObject(i).getInt("id") == id) {
                return campaigns.getJSONObject(i);
            }
        }
        return null;
    }

    // Image paths in the data file are relative to this server's address
    private static void resolveImages(JSONArray instances, String host) throws JSONException {
        for (int i = 0; i < instances.length(); i++) {
            for (String orientation : new String[] {"PORTRAIT", "LANDSCAPE"}) {
                JSONObject image = instances.getJSONObject(i).optJSONObject(orientation);
                if (image != null && !image.getString("image_url").startsWith("http")) {
                    image.put("image_url", host + "/" + image.getString("image_url"));
                }
            }
        }
    }

    private static byte[] cipher(int mode, byte[] key, byte[] data) throws Exception {
        // PKCS5Padding is the JDK's name for PKCS#7 padding on 16-byte blocks
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] readBody(InputStream in) throws IOException {
        byte[] bytes = in.readNBytes(MAX_BODY + 1);
        if (bytes.length > MAX_BODY) {
            throw new IOException("body too large");
        }
        return bytes;
    }

    /**
     * The file of that name beside this class, or null when there is none.
     */
    private static byte[] read(String name) throws IOException {
        if (name.contains("/") || name.contains("..")) {
            return null;
        }
        try (InputStream in = CampaignServer.class.getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            return in.readAllBytes();
        }
    }
}
