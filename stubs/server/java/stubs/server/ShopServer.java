/*
 * Stand-in for the shop's server, which can't be had: a small working replacement for its api/app.php,
 * its images (the files uploaded, else a plain placeholder) and its mart.php pages, for tests and the start. It listens on port 80 of the address that stubs/hosts
 * gives the app's host names (127.0.0.1); the test JVM
 * reaches it under the host names the app uses through stubs/hosts (-Djdk.net.hosts.file).
 * State lives in memory, seeded from the files in stubs/server/data/seed.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShopServer {

    private static ShopServer sRunning;

    /** The acts the app calls, by "app/act". */
    final Map<String, Act> mActs = new HashMap<>();
    public final ShopState mState;
    private final HttpServer mHttp;
    private final byte[] mImage;

    interface Act {
        JsonObject run(Call call);
    }

    /** Starts the server once for this JVM, or resets the running one's state to the seed. */
    public static synchronized ShopServer start() throws IOException {
        if (sRunning == null) {
            sRunning = new ShopServer();
        } else {
            sRunning.mState.reset();
        }
        return sRunning;
    }

    private ShopServer() throws IOException {
        mState = new ShopState();
        UserActs.register(mActs);
        StartActs.register(mActs);
        SharedActs.register(mActs);
        OrderActs.register(mActs);
        AccountActs.register(mActs);
        GoodsActs.register(mActs);
        ArticleActs.register(mActs);
        GuideActs.register(mActs);
        mImage = placeholderImage();
        // the address stubs/hosts gives the app's host names
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.shopapp.example"), 80), 50);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/app.php")) {
                Call call = new Call(mState, readParams(exchange), exchange);
                reply(exchange, "application/json; charset=utf-8", answer(call).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/mart.php")) {
                String page = "<html><body><h1>" + exchange.getRequestURI().getHost() + " "
                        + exchange.getRequestURI().getQuery() + "</h1></body></html>";
                reply(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (mState.files.containsKey(path.substring(1))) {
                reply(exchange, "application/octet-stream", mState.files.get(path.substring(1)));
            } else {
                reply(exchange, "image/png", mImage);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private JsonObject answer(Call call) {
        String key = call.str("app") + "/" + call.str("act");
        Act act = mActs.get(key);
        synchronized (mState) {
            call.mState.calls.add(key);
            if (call.mState.failing.contains(key)) {
                throw new IllegalStateException("set to fail: " + key);
            }
            if (act == null) {
                return Call.refusal("unknown act " + key);
            }
            try {
                return act.run(call);
            } catch (Call.Refused refused) {
                return Call.refusal(refused.getMessage());
            }
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string, then the form or multipart body: app.php reads both, like PHP's $_REQUEST. */
    private static Params readParams(HttpExchange exchange) throws IOException {
        Params params = new Params();
        params.addForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            params.addMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            params.addForm(new String(body, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, Color.LIGHT_GRAY.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
