/*
 * Replacement for the data SDK's collector (collector.example): collectV3 takes one encrypted record,
 * multiCollect a zip of offline record lines, mpayRecommV3 and loginSearchV3 answer queries from what was
 * collected. Each "data" field is AES/ECB/PKCS5 in Base64 with the key the app's manifest gives as meta-data
 * GADC_AES_KEY. Records are kept as JSON lines in storage("collector")/records.jsonl, queries in queries.jsonl.
 */
package replacement;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class CollectorEndpoints {

    private static final String HOST = "collector.example";

    private final File records;
    private final File queries;

    private CollectorEndpoints(ReplacementServer server) {
        records = new File(server.storage("collector"), "records.jsonl");
        queries = new File(server.storage("collector"), "queries.jsonl");
    }

    static void register(ReplacementServer server) {
        CollectorEndpoints c = new CollectorEndpoints(server);
        for (String path : new String[]{"/dm/collectV3", "/dm/multiCollect", "/dataapi/mpayRecommV3", "/dataapi/loginSearchV3"}) {
            server.route(HOST, path, c::serve);
        }
    }

    /** Answers {code, msg} (and a query's result); what cannot be read is answered with code 1. */
    private void serve(ReplacementServer.Request request) throws IOException {
        JSONObject answer;
        try {
            answer = answer(request);
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 1).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        request.json(answer.toString());
    }

    private JSONObject answer(ReplacementServer.Request request) throws Exception {
        JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok");
        if (request.path.endsWith("collectV3")) {
            Map<String, String> record = ReplacementServer.parseForm(decrypt(request.params().get("data")));
            store(records, new JSONObject(record).put("via", "collectV3"));
            answer.put("msg", "received " + record.get("eventid"));
        } else if (request.path.endsWith("multiCollect")) {
            int n = 0;
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(filePart(request)));
            while (zip.getNextEntry() != null) {
                for (String line : new String(ReplacementServer.readAll(zip), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.isEmpty()) {
                        store(records, new JSONObject(decrypt(ReplacementServer.parseForm(line).get("data"))).put("via", "multiCollect"));
                        n++;
                    }
                }
            }
            answer.put("msg", "received " + n + " records");
        } else if (request.path.endsWith("mpayRecommV3")) {
            JSONObject query = query(request, "mpayRecomm");
            String openid = query.optString("openid");
            answer.put("result", new JSONObject().put("openid", openid).put("appid", query.optString("appid"))
                    .put("times", count(queries, "mpayRecomm", openid)));
        } else {
            String openid = query(request, "loginSearch").optString("openid");
            answer.put("result", new JSONObject().put("code", count(records, null, openid) > 0 ? 1 : 0));
        }
        return answer;
    }

    /** The query's fields, kept in queries.jsonl under its kind. */
    private JSONObject query(ReplacementServer.Request request, String kind) throws Exception {
        JSONObject query = new JSONObject(ReplacementServer.parseForm(decrypt(request.params().get("data"))));
        store(queries, new JSONObject().put("kind", kind).put("query", query));
        return query;
    }

    private synchronized void store(File file, JSONObject line) throws IOException {
        Writer out = new FileWriter(file, true);
        try {
            out.write(line + "\n");
        } finally {
            out.close();
        }
    }

    /** Lines of the file (of the kind, when given) whose openid, in the record's base_data or the query, is this one. */
    private synchronized int count(File file, String kind, String openid) throws Exception {
        int n = 0;
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                JSONObject json = new JSONObject(line);
                JSONObject fields = json.has("query") ? json.getJSONObject("query") : new JSONObject(json.optString("base_data", "{}"));
                if ((kind == null || kind.equals(json.optString("kind"))) && openid.equals(fields.optString("openid"))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The bytes of the first part of a multipart/form-data body. */
    private static byte[] filePart(ReplacementServer.Request request) throws IOException {
        String boundary = "--" + request.header("Content-Type").replaceFirst(".*boundary=", "");
        String body = new String(request.body(), StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n", body.indexOf(boundary)) + 4;
        int end = body.indexOf("\r\n" + boundary, start);
        return body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key().getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    /** The app's setting: meta-data GADC_AES_KEY of its manifest. */
    private static String key() throws IOException {
        String manifest = new String(Files.readAllBytes(new File(System.getProperty("replacement.manifest",
                "src/main/AndroidManifest.xml")).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("android:name=\"GADC_AES_KEY\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        if (!m.find()) {
            throw new IOException("no GADC_AES_KEY in the manifest");
        }
        return m.group(1);
    }
}
