/*
 * The SDK core's endpoint in the replacement server: the publisher's account server (a sign-in service, here a plain
 * stand-in). GET https://channel.sdk.example/service/v2/auth turns a channel user (channel_id + openid, with the
 * channel's token) into an SDK account: the same channel user always gets the same accid, every login a new token,
 * and an entity signed with HMAC-SHA256 under the key of -Dreplacement.account.key. Accounts are kept in
 * storage("core")/accounts.properties.
 */
package replacement;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CoreEndpoints {

    static void register(final ReplacementServer server) {
        server.route("channel.sdk.example", "/service/v2/auth", new ReplacementServer.Handler() {
            @Override
            public void handle(ReplacementServer.Request request) throws IOException {
                try {
                    request.json(auth(server.storage("core"), request.params()).toString());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
    }

    static synchronized JSONObject auth(File dir, Map<String, String> params) throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        String channel = params.get("channel_id");
        String openid = params.get("openid");
        String token = params.get("token");
        if (isEmpty(channel) || isEmpty(openid) || isEmpty(token)) {
            return reply.put("code", 1).put("error", "channel_id, openid and token are required");
        }
        File file = new File(dir, "accounts.properties");
        Properties accounts = new Properties();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                accounts.load(in);
            } finally {
                in.close();
            }
        }
        String key = channel + "/" + openid;
        String accid = accounts.getProperty(key);
        if (accid == null) {
            accid = String.valueOf(10000001 + accounts.size());
            accounts.setProperty(key, accid);
            OutputStream out = new FileOutputStream(file);
            try {
                accounts.store(out, "channel_id/openid = accid");
            } finally {
                out.close();
            }
        }
        JSONObject entity = new JSONObject()
                .put("accid", accid)
                .put("channel_id", channel)
                .put("game_id", params.get("game_id"))
                .put("openid", openid)
                .put("time", System.currentTimeMillis() / 1000);
        return reply.put("code", 0)
                .put("openid", accid)
                .put("token", UUID.randomUUID().toString())
                .put("account", "u" + accid)
                .put("entity", entity)
                .put("sign", sign(entity.toString()));
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = System.getProperty("replacement.account.key", "replacement-account").getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
