/*
 * Replacement server, the HTTP layer's own endpoint: /http/requests on every host keeps each request it gets
 * (method, host, fields, and each uploaded file) under storage("http")/<id>/ and answers with what it kept.
 * The SDK's HTTP service (ZTHttpService) is tested against it, the IP fallback through the Host header it records.
 */
package replacement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

final class HttpEndpoints {
    private static final AtomicInteger ids = new AtomicInteger();

    static void register(final ReplacementServer server) {
        server.route(null, "/http/requests", new ReplacementServer.Handler() {
            @Override
            public void handle(ReplacementServer.Request request) throws IOException {
                File dir = new File(server.storage("http"), System.currentTimeMillis() + "-" + ids.incrementAndGet());
                dir.mkdirs();
                Properties kept = new Properties();
                kept.setProperty("method", request.method());
                kept.setProperty("host", request.host);
                for (Map.Entry<String, String> param : request.params().entrySet()) {
                    kept.setProperty("param." + param.getKey(), param.getValue());
                }
                int n = 0;
                for (ReplacementServer.Part part : request.parts()) {
                    if (part.fileName != null) {
                        kept.setProperty("file." + n + ".field", part.name);
                        kept.setProperty("file." + n + ".name", part.fileName);
                        write(new File(dir, "file." + n++), part.data);
                    }
                }
                OutputStream out = new FileOutputStream(new File(dir, "request.properties"));
                try {
                    kept.store(out, null);
                } finally {
                    out.close();
                }
                request.json(ReplacementServer.json(answer(dir)));
            }
        });
    }

    /** What was kept in dir, read back. */
    private static Map<String, Object> answer(File dir) throws IOException {
        Properties kept = new Properties();
        InputStream in = new FileInputStream(new File(dir, "request.properties"));
        try {
            kept.load(in);
        } finally {
            in.close();
        }
        Map<String, Object> params = new TreeMap<String, Object>();
        for (String key : kept.stringPropertyNames()) {
            if (key.startsWith("param.")) {
                params.put(key.substring(6), kept.getProperty(key));
            }
        }
        List<Object> files = new ArrayList<Object>();
        for (int n = 0; kept.getProperty("file." + n + ".name") != null; n++) {
            Map<String, Object> file = new LinkedHashMap<String, Object>();
            file.put("field", kept.getProperty("file." + n + ".field"));
            file.put("name", kept.getProperty("file." + n + ".name"));
            file.put("size", new File(dir, "file." + n).length());
            files.add(file);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", 0);
        answer.put("id", dir.getName());
        answer.put("method", kept.getProperty("method"));
        answer.put("host", kept.getProperty("host"));
        answer.put("params", params);
        answer.put("files", files);
        return answer;
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
