package com.belvator.security.suite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the stand-in server (stubs/server/StandInServer.java) as its own process, once per test
 * run, on the address the app's setting (system property belvator.server) names, and reads the
 * requests it recorded.
 */
public final class StandIn {
    private static final String URL = System.getProperty("belvator.server", "http://127.0.0.1:8089");

    private StandIn() {
    }

    public static synchronized void ensureRunning() throws Exception {
        URI uri = URI.create(URL);
        if (reachable(uri)) {
            return;
        }
        String java = System.getProperty("java.home") + "/bin/java";
        Process server = new ProcessBuilder(java, "stubs/server/StandInServer.java", "--port", String.valueOf(uri.getPort()))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !reachable(uri); i++) {
            Thread.sleep(100);
        }
    }

    /** Starts the stand-in if it is not running, and clears its state and what it recorded. */
    public static void startClean() throws Exception {
        ensureRunning();
        call("POST", "/_stub/reset");
    }

    /** The requests the stand-in recorded, as its JSON list. */
    public static String requests() throws Exception {
        return call("GET", "/_stub/requests");
    }

    /** The requests the stand-in recorded on path, in the order they came. */
    public static List<JSONObject> requests(String path) throws Exception {
        JSONArray all = new JSONArray(requests());
        List<JSONObject> onPath = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (path.equals(all.getJSONObject(i).getString("path"))) {
                onPath.add(all.getJSONObject(i));
            }
        }
        return onPath;
    }

    private static String call(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static boolean reachable(URI uri) {
        try (Socket ignored = new Socket(uri.getHost(), uri.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
