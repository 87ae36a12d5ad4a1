/*
 * Replacement for the SDK report form's server (api.feedback-host.example), a plain stand-in. sms-captchas sends a
 * new 6-digit code to a phone: the "SMS" is kept as storage("report")/sms/<phone>.txt, the phone's inbox. feedback
 * takes the form's multipart post; unless notify_type is "1" its phone and sms_code must match the last code sent
 * (used once). Each report is kept as storage("report")/feedback/<n>/ with fields.properties and its files, named
 * <field>-<i>-<file name>. Answers {"code":0} or {"code":n,"error":"..."}.
 */
package replacement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

final class ReportEndpoints {

    private static final String HOST = "api.feedback-host.example";

    static void register(final ReplacementServer server) {
        final File dir = server.storage("report");
        server.route(HOST, "/sdk-plugins/api/sms-captchas", request -> request.json(sendCode(dir, request.params())));
        server.route(HOST, "/sdk-plugins/api/feedback", request -> request.json(feedback(dir, request)));
    }

    private static synchronized String sendCode(File dir, Map<String, String> params) throws IOException {
        String phone = params.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return answer(1, "手机号格式不正确");
        }
        if (!"feedback".equals(params.get("type"))) {
            return answer(1, "unknown type " + params.get("type"));
        }
        File inbox = new File(dir, "sms/" + phone + ".txt");
        inbox.getParentFile().mkdirs();
        Files.write(inbox.toPath(), String.format("%06d", new SecureRandom().nextInt(1000000)).getBytes(StandardCharsets.UTF_8));
        return answer(0, null);
    }

    private static synchronized String feedback(File dir, ReplacementServer.Request request) throws IOException {
        Map<String, String> fields = request.params();
        if (isEmpty(fields.get("game_id")) || isEmpty(fields.get("content"))) {
            return answer(1, "game_id and content are required");
        }
        if (!"1".equals(fields.get("notify_type"))) {
            File inbox = new File(dir, "sms/" + fields.get("phone") + ".txt");
            if (isEmpty(fields.get("sms_code")) || !inbox.exists()
                    || !new String(Files.readAllBytes(inbox.toPath()), StandardCharsets.UTF_8).equals(fields.get("sms_code"))) {
                return answer(2, "验证码错误");
            }
            inbox.delete();
        }
        File[] old = new File(dir, "feedback").listFiles();
        File report = new File(dir, "feedback/" + (old == null ? 1 : old.length + 1));
        report.mkdirs();
        Properties props = new Properties();
        props.putAll(fields);
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(report, "fields.properties")), StandardCharsets.UTF_8);
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
        int i = 0;
        for (ReplacementServer.Part part : request.parts()) {
            if (part.fileName != null) {
                String name = part.name.replaceAll("[^A-Za-z0-9_]", "") + "-" + i++ + "-" + new File(part.fileName).getName();
                OutputStream file = new FileOutputStream(new File(report, name));
                try {
                    file.write(part.data);
                } finally {
                    file.close();
                }
            }
        }
        return answer(0, null);
    }

    private static String answer(int code, String error) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", code);
        if (error != null) {
            map.put("error", error);
        }
        return ReplacementServer.json(map);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
