package firecheck;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the fire-inspection service of yunnantaian.RequestManager, which can't be had
 * here: the API at apptest.firecheck.example:850 (fire engine check, self-check task of a QR
 * code, the questions of a column, submission) and the file store at
 * resource.firecheck.example (port 80: upload to /material/image, files under /material/). Runs
 * reach it through a JVM hosts file mapping those names to 127.0.0.1
 * (-Djdk.net.hosts.file=src/test/resources/hosts). Its data (fire engines, tasks, questions)
 * comes from a JSON file, its pictures from the folder beside it; submissions are kept in memory
 * and uploads are written to a folder.
 */
public class FireCheckServer {
    public static final String RESOURCE = "http://resource.firecheck.example/material/";

    private final JSONObject data;
    private final File material;
    private final File uploads;
    private final List<HttpServer> servers = new ArrayList<>();
    /** The submitted self-check results, as JSON, in order. */
    public final List<JSONObject> submissions = new CopyOnWriteArrayList<>();

    public FireCheckServer(File dataFile, File uploads) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        material = new File(dataFile.getParentFile(), "material");
        this.uploads = uploads;
        uploads.mkdirs();
    }

    /** Listens on HOST: the API on apiPort, the file store on resourcePort. */
    public void start(String host, int apiPort, int resourcePort) throws IOException {
        HttpServer api = HttpServer.create(new InetSocketAddress(host, apiPort), 0);
        api.createContext("/appapi/ar/selfcheck/task/", this::api);
        HttpServer resource = HttpServer.create(new InetSocketAddress(host, resourcePort), 0);
        resource.createContext("/material/", this::resource);
        for (HttpServer server : new HttpServer[]{api, resource}) {
            server.start();
            servers.add(server);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JSONObject params = type.contains("json") ? JSON.parseObject(new String(body, StandardCharsets.UTF_8)) : form(body);
        JSONObject answer;
        if (path.endsWith("/fireEngineCheck")) {
            answer = found(data.getJSONObject("fireEngines").get(params.getString("fgCode")), "未找到该消防主机");
        } else if (path.endsWith("/qrcode/check")) {
            answer = found(data.getJSONObject("tasks").get(params.getString("qrCode")), "未找到该自检任务");
        } else if (path.endsWith("/questions/all")) {
            answer = found(data.getJSONObject("questions").get(params.getString("columnId")), "未找到该检查项");
        } else if (path.endsWith("/add")) {
            answer = submit(params);
        } else {
            send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject submit(JSONObject submission) {
        for (Object task : data.getJSONObject("tasks").values()) {
            if (((JSONObject) task).getString("id").equals(submission.getString("taskId"))) {
                submissions.add(submission);
                return result(true, "提交成功", null);
            }
        }
        return result(false, "未找到该自检任务", null);
    }

    private void resource(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/material/".length());
        if ("POST".equals(exchange.getRequestMethod()) && name.equals("image")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            JSONObject stored = null;
            for (Map.Entry<String, byte[]> file : files(read(exchange.getRequestBody()), boundary).entrySet()) {
                String saved = UUID.randomUUID() + "_" + file.getKey();
                Files.write(new File(uploads, saved).toPath(), file.getValue());
                stored = new JSONObject();
                stored.put("name", file.getKey());
                stored.put("mediaType", URLConnection.guessContentTypeFromName(file.getKey()));
                stored.put("url", RESOURCE + saved);
            }
            JSONObject answer = stored == null ? result(false, "没有文件", null) : result(true, "", stored);
            send(exchange, 200, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(uploads, name);
        if (!file.isFile()) {
            file = new File(material, name);
        }
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, URLConnection.guessContentTypeFromName(name), Files.readAllBytes(file.toPath()));
    }

    /** The uploaded file, if any, stored under FILE_NAME. */
    public File upload(String fileName) {
        File[] files = uploads.listFiles((dir, name) -> name.endsWith("_" + fileName));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static JSONObject found(Object value, String missing) {
        return value == null ? result(false, missing, null) : result(true, "", value);
    }

    private static JSONObject result(boolean success, String message, Object value) {
        JSONObject answer = new JSONObject();
        answer.put("success", success);
        answer.put("message", message);
        if (value != null) {
            answer.put("data", value);
        }
        return answer;
    }

    private static JSONObject form(byte[] body) throws IOException {
        JSONObject params = new JSONObject();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The file parts of a multipart body, by file name. */
    private static Map<String, byte[]> files(byte[] body, String boundary) {
        Map<String, byte[]> files = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (headEnd < 0 || name < 0 || name > headEnd) {
                continue;
            }
            String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
            String content = part.substring(headEnd + 4, part.length() - 2);
            files.put(new File(fileName).getName(), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return files;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FireCheckServer server = new FireCheckServer(new File("stubs/firecheck/data.json"), new File("target/firecheck-files"));
        server.start("127.0.0.1", 850, 80);
        System.out.println("fire-inspection stand-in on 127.0.0.1:850 and :80");
    }
}
