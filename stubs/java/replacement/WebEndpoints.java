/*
 * The web pages the SDK's web page (GAWebActivity) opens, in the replacement server: the publisher's policy pages
 * (help.privacy.example, the SDK's string resources; each names the channel_id it was asked for, the account-deletion
 * page also the accid), the Xiaomi channel's own policy pages (support.studio.example, light and dark), and a page
 * whose JS calls the app's bridge
 * (WebviewConnectObject): support.studio.example/web-bridge.html sends its query as the webviewConnect JSON and offers
 * its "link" to openSystemWeb. The SDK's dialogs load pages of their own: the channel privacy dialog
 * help.privacy.example/entry-light.html (naming its channel_id), the anti-addiction page
 * help.vendor.example/fcm/<type>.html (naming the type and duration), whose button calls its bridge
 * (forgetpwJsObject.closePage).
 */
package replacement;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

final class WebEndpoints {

    static void register(ReplacementServer server) {
        policy(server, "help.privacy.example", "/privacy-policy.html", "Privacy policy", false);
        policy(server, "help.privacy.example", "/user-agreement.html", "User agreement", false);
        policy(server, "help.privacy.example", "/child-privacy.html", "Children's privacy policy", false);
        server.route("help.privacy.example", "/delete-account.html", new ReplacementServer.Handler() {
            @Override
            public void handle(ReplacementServer.Request request) throws IOException {
                Map<String, String> query = request.params();
                page(request, "Delete account", false, "<p>Account " + escape(String.valueOf(query.get("accid")))
                        + ", channel " + escape(String.valueOf(query.get("channel_id"))) + "</p>");
            }
        });
        policy(server, "help.privacy.example", "/entry-light.html", "Privacy guide", false);
        for (String shade : new String[]{"light", "dark"}) {
            policy(server, "support.studio.example", "/channel-privacy-" + shade + ".html", "Channel privacy policy", "dark".equals(shade));
            policy(server, "support.studio.example", "/channel-license-" + shade + ".html", "Channel licence agreement", "dark".equals(shade));
        }
        server.route("support.studio.example", "/web-bridge.html", new ReplacementServer.Handler() {
            @Override
            public void handle(ReplacementServer.Request request) throws IOException {
                Map<String, String> query = new TreeMap<String, String>(request.params());
                String data = ReplacementServer.json(query).replace("<", "\\u003c");
                String link = ReplacementServer.json(String.valueOf(query.get("link"))).replace("<", "\\u003c");
                page(request, "Bridge", false, "<script>var data = " + data + ", link = " + link + ";</script>"
                        + "<button onclick=\"WebviewConnectObject.webviewConnect(JSON.stringify(data))\">connect</button>"
                        + "<button onclick=\"WebviewConnectObject.openSystemWeb(link)\">open in browser</button>"
                        + "<button onclick=\"WebviewConnectObject.switchAccount()\">switch account</button>"
                        + "<button onclick=\"WebviewConnectObject.closePage()\">close</button>");
            }
        });
        server.route("help.vendor.example", "/fcm/*", new ReplacementServer.Handler() {
            @Override
            public void handle(ReplacementServer.Request request) throws IOException {
                String type = request.path.substring("/fcm/".length()).replaceFirst("\\.html$", "");
                page(request, "Anti-addiction notice", false, "<p>Type " + escape(type) + ", play time "
                        + escape(String.valueOf(request.params().get("duration"))) + "</p>"
                        + "<button onclick=\"forgetpwJsObject.closePage()\">close</button>");
            }
        });
    }

    private static void policy(ReplacementServer server, String host, String path, final String title, final boolean dark) {
        server.route(host, path, new ReplacementServer.Handler() {
            @Override
            public void handle(ReplacementServer.Request request) throws IOException {
                String channel = request.params().get("channel_id");
                page(request, title, dark, "<p>" + (channel == null ? "All channels" : "Channel " + escape(channel)) + "</p>");
            }
        });
    }

    private static void page(ReplacementServer.Request request, String title, boolean dark, String body) throws IOException {
        request.reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body style=\"" + (dark ? "background:#222;color:#eee" : "background:#fff;color:#222")
                + "\"><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
