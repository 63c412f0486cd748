/*
 * Plain stand-in for the promotion server, an ad service that is not rebuilt here. It serves on
 * 127.0.0.1 the promotion list at /list (a JSON object of entries keyed "0", "1", ... with the
 * fields that CrossPromotionAds reads) and placeholder ad images at /img/WxH.png: one solid colour
 * each, drawn as PNG at that size. Any other path answers 404.
 */
package promotionserver;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionServer {
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)x(\\d+)\\.png");
    private static final String[] LANGUAGES = {"bengali", "gujarathi", "hindi", "kannada", "malayalam",
            "marathi", "odia", "tamil", "telugu"};
    /** The list served at /list. */
    public volatile JSONObject ads = new JSONObject();
    private final HttpServer http;

    public PromotionServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Matcher image = IMAGE.matcher(path);
            byte[] body = null;
            if (path.equals("/list")) {
                body = ads.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (image.matches()) {
                body = png(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        http.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /**
     * Appends an entry. Entry i's small_portrait image is (40 + 10 i) x 60 and its Hindi one
     * (40 + 10 i) x 30; the other images are empty.
     */
    public void addAd(String name, String packageName, String reward) throws JSONException {
        int width = 40 + 10 * ads.length();
        JSONObject ad = new JSONObject()
                .put("icon", url("/img/48x48.png"))
                .put("name", name)
                .put("package", packageName)
                .put("url", "market://details?id=" + packageName)
                .put("large_landscape", "")
                .put("large_portrait", "")
                .put("small_landscape", "")
                .put("small_portrait", url("/img/" + width + "x60.png"))
                .put("reward", reward);
        for (String language : LANGUAGES) {
            ad.put(language + "_small_portrait", "");
        }
        ad.put("hindi_small_portrait", url("/img/" + width + "x30.png"));
        ads.put(String.valueOf(ads.length()), ad);
    }

    public void stop() {
        http.stop(0);
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((width * 7 + height) % 100 / 100f, 0.6f, 0.9f);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
