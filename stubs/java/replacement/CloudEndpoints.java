/*
 * Replacement object store: stands in for the cloud object storage that the game shell uploads to
 * (org.cocos2dx.lua.BizServer/PutObjectTask, from QCloudUtil) and that files are downloaded from (the
 * recommended app's APK, com.sdk.download.FileDownloader). One endpoint, https://cos.cloud.example/object
 * ?bucket=<bucket>&key=<key>:
 * - PUT stores the body as the object under storage("cloud")/<bucket>/<key>; it needs the sign that the game's
 *   server issued in the Authorization header (403 without one) and answers
 *   {"code":0,"message":"SUCCESS","data":{"access_url","size"}};
 * - GET serves the stored object (404 when there is none), from an offset when a "Range: bytes=<n>-" header
 *   asks for it (206 with Content-Range).
 */
package replacement;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CloudEndpoints {
    static final String HOST = "cos.cloud.example";

    private CloudEndpoints() {
    }

    static void register(final ReplacementServer server) {
        server.route(HOST, "/object", request -> {
            Map<String, String> params = request.params();
            String bucket = params.get("bucket");
            String key = params.get("key");
            if (bucket == null || key == null || (bucket + "/" + key).contains("..")) {
                error(request, 400, -1, "bucket and key needed");
                return;
            }
            File file = new File(new File(server.storage("cloud"), bucket), key);
            if (request.method().equals("PUT")) {
                String sign = request.header("Authorization");
                if (sign == null || sign.isEmpty()) {
                    error(request, 403, -96, "no sign");
                    return;
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), request.body());
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("access_url", "https://" + HOST + "/object?bucket=" + bucket + "&key=" + key);
                data.put("size", file.length());
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("code", 0);
                answer.put("message", "SUCCESS");
                answer.put("data", data);
                request.json(ReplacementServer.json(answer));
            } else if (!file.isFile()) {
                error(request, 404, -197, "no object " + bucket + "/" + key);
            } else {
                Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(request.header("Range")));
                long from = range.find() ? Long.parseLong(range.group(1)) : 0;
                byte[] data = new byte[(int) Math.max(0, file.length() - from)];
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    in.seek(from);
                    in.readFully(data);
                }
                if (from > 0) {
                    request.exchange.getResponseHeaders().set("Content-Range",
                            "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
                }
                request.reply(from > 0 ? 206 : 200, "application/octet-stream", data);
            }
        });
    }

    private static void error(ReplacementServer.Request request, int status, int code, String message) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", code);
        answer.put("message", message);
        request.reply(status, "application/json; charset=utf-8", ReplacementServer.json(answer));
    }
}
