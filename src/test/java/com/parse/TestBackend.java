package com.parse;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test support: the running parse-server (backend/start.sh) through its REST API with the master key. */
public final class TestBackend {
    static final String SERVER = "http://127.0.0.1:1337/parse";
    private static final Pattern OBJECT_ID = Pattern.compile("\"objectId\":\"([^\"]+)\"");

    private TestBackend() {
    }

    /** REST call with the master key, path like "/classes/Event"; returns the response body. */
    public static String master(String method, String path, String jsonBody) {
        return call(method, path, jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** Deletes every row of the class (_User included). */
    public static void clear(String className) {
        String base = "_User".equals(className) ? "/users/" : "/classes/" + className + "/";
        while (true) {
            List<String> ids = ids(master("GET", base + "?limit=500&keys=objectId", null));
            if (ids.isEmpty()) return;
            List<String> deletes = new ArrayList<>();
            for (String id : ids) deletes.add("{\"method\":\"DELETE\",\"path\":\"/parse" + base + id + "\"}");
            master("POST", "/batch", "{\"requests\":[" + String.join(",", deletes) + "]}");
        }
    }

    /** Creates a row from its JSON fields; returns its objectId. */
    public static String create(String className, String json) {
        return ids(master("POST", "_User".equals(className) ? "/users" : "/classes/" + className, json)).get(0);
    }

    /** Sets one config key to a JSON value, e.g. setConfig("TransportFund", "true"). */
    public static void setConfig(String key, String jsonValue) {
        master("PUT", "/config", "{\"params\":{\"" + key + "\":" + jsonValue + "}}");
    }

    /** Uploads a file; returns {"__type":"File","name":..,"url":..} to embed in a row. */
    public static String uploadFile(String name, byte[] data, String contentType) {
        return "{\"__type\":\"File\"," + call("POST", "/files/" + name, data, contentType).trim().substring(1);
    }

    /** Runs the main looper until cond holds; fails after 15 s. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 15 s");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the AsyncTasks queued by ShadowPausedAsyncTask.overrideExecutor(tasks::add) on a worker
     * thread, as AsyncTask does, then waits for the toast, which must come from the main thread
     * after them.
     */
    public static void runTasks(List<Runnable> tasks, String toast) throws InterruptedException {
        if (ShadowToast.showedToast(toast)) throw new AssertionError("\"" + toast + "\" before its task ran");
        for (Runnable task : tasks) {
            Thread worker = new Thread(task);
            worker.start();
            worker.join();
        }
        tasks.clear();
        if (ShadowToast.showedToast(toast)) throw new AssertionError("\"" + toast + "\" off the main thread");
        waitUntil(() -> ShadowToast.showedToast(toast));
    }

    /** Forgets Parse's static state so the next Parse.initialize starts afresh. */
    public static void resetParse() {
        Parse.destroy();
        ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
    }

    /** Points Parse at a closed port, as when the device has no network: requests fail at once. */
    public static void offline() {
        Parse.destroy();
        ParseRequest.setDefaultInitialRetryDelay(1);
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("ksu").clientKey("ksu-client").server("http://127.0.0.1:9/parse/").build());
    }

    private static List<String> ids(String json) {
        List<String> ids = new ArrayList<>();
        Matcher m = OBJECT_ID.matcher(json);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    private static String call(String method, String path, byte[] body, String contentType) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "ksu");
            c.setRequestProperty("X-Parse-Master-Key", "ksu-master");
            if (body != null) {
                c.setRequestProperty("Content-Type", contentType);
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            String text = bytes.toString("UTF-8");
            if (code >= 400) throw new AssertionError(method + " " + path + " -> " + code + " " + text);
            return text;
        } catch (IOException e) {
            throw new AssertionError(method + " " + path + ": " + e, e);
        }
    }
}
