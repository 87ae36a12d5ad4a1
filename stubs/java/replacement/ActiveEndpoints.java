/*
 * The activation-code server of both activation plugins, a licence server in kind, as a plain stand-in: the newer
 * plugin's HTTPS service (activation.service.example) and the older one's plain-HTTP service
 * (plugin.cdkey-service.example), each with /game-cdkey/is-activated and /game-cdkey/active. It keeps every query
 * and every submitted code under storage("active"), answers each is-activated query "activation needed" with the
 * page where a code is got and a tip for the user, and refuses every code: no account is ever activated here.
 */
package replacement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class ActiveEndpoints {

    static void register(final ReplacementServer server) {
        for (final String host : new String[]{"activation.service.example", "plugin.cdkey-service.example"}) {
            server.route(host, "/game-cdkey/is-activated", new ReplacementServer.Handler() {
                @Override
                public void handle(ReplacementServer.Request request) throws IOException {
                    Map<String, String> params = keep(server, request);
                    Map<String, Object> info = new LinkedHashMap<String, Object>();
                    info.put("status", "1");
                    info.put("url", (host.startsWith("activation") ? "https://" : "http://") + host
                            + "/game-cdkey/get-code?game_id=" + params.get("game_id") + "&uid=" + params.get("uid"));
                    info.put("extra", "游戏 " + params.get("game_id") + " 需要激活码才能进入，用户 " + params.get("uid") + " 尚未激活");
                    request.json(answer("0", ReplacementServer.json(info)));
                }
            });
            server.route(host, "/game-cdkey/active", new ReplacementServer.Handler() {
                @Override
                public void handle(ReplacementServer.Request request) throws IOException {
                    Map<String, String> params = keep(server, request);
                    request.json(answer("1", "激活码 " + params.get("cdkey") + " 无效"));
                }
            });
        }
    }

    /** Appends the request's fields to storage("active")/requests.log, one request a line. */
    private static synchronized Map<String, String> keep(ReplacementServer server, ReplacementServer.Request request) throws IOException {
        Map<String, String> params = request.params();
        OutputStream out = new FileOutputStream(new File(server.storage("active"), "requests.log"), true);
        try {
            out.write((request.host + request.path + " " + params + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return params;
    }

    private static String answer(String code, String info) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("info", info);
        return ReplacementServer.json(reply);
    }
}
