/*
 * The channel helpers' endpoints in the replacement server (plain stand-ins for the publisher's servers):
 * - GET https://channel.sdk.example/service/v2/re-auth (BaseUtil's re-auth through HttpManager): the account server's
 *   convert (CoreEndpoints.auth) of the channel user the query names, on the same accounts.
 * - https://apis.sdk.example/sdk-plugins/game/channel-conf (BaseUtil.getChannelConf): the config of a game's channel,
 *   kept in storage("channel")/channel-conf.properties. A POST of game_id, channel and realname sets it (the
 *   publisher's console); a GET answers {"code":0,"data":{"realname":...}}, or 404 for a game and channel with none.
 */
package replacement;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

final class ChannelEndpoints {

    static void register(final ReplacementServer server) {
        server.route("channel.sdk.example", "/service/v2/re-auth", request -> {
            try {
                request.json(CoreEndpoints.auth(server.storage("core"), request.params()).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.route("apis.sdk.example", "/sdk-plugins/game/channel-conf", request -> {
            Map<String, String> params = request.params();
            String key = params.get("game_id") + "/" + params.get("channel");
            String realname = channelConf(new File(server.storage("channel"), "channel-conf.properties"), key,
                    "POST".equals(request.method()) ? params.get("realname") : null);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", realname == null ? 404 : 0);
            if (realname == null) {
                reply.put("error", "no config for game/channel " + key);
            } else {
                reply.put("data", Collections.singletonMap("realname", realname));
            }
            request.reply(realname == null ? 404 : 200, "application/json", ReplacementServer.json(reply));
        });
    }

    /** The realname of game/channel, after setting it to the given value when there is one. */
    private static synchronized String channelConf(File file, String key, String set) throws IOException {
        Properties conf = new Properties();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                conf.load(in);
            } finally {
                in.close();
            }
        }
        if (set != null) {
            conf.setProperty(key, set);
            OutputStream out = new FileOutputStream(file);
            try {
                conf.store(out, "game_id/channel = realname");
            } finally {
                out.close();
            }
        }
        return conf.getProperty(key);
    }
}
