/*
 * Stand-in for the Feishu (Lark) group plugin (com.quadania.mobileappsdk.feishu, over Feishu's server, not rebuilt):
 * it adds the logged-in account (user info accid) to the group that map "groupId" names, keeping the members in
 * memory. Answer: message 81 {type:"joinFeiShuGroup", msg:{groupId, accid, members}}, errcode -1 without a login
 * or a group.
 */
package com.quadania.mobileappsdk.feishu;

import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.Reply;

public class FeiShuGroup {

    private static final FeiShuGroup INSTANCE = new FeiShuGroup();
    private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();

    public static FeiShuGroup getInstance() {
        return INSTANCE;
    }

    public void addChatter(Map<String, String> property) {
        String group = property == null ? null : property.get("groupId");
        String accid = IZTLibBase.getUserInfo().get("accid");
        if (TextUtils.isEmpty(group) || TextUtils.isEmpty(accid)) {
            Reply.send(-1, "joinFeiShuGroup", Reply.json("groupId", group, "accid", accid));
            return;
        }
        if (!groups.containsKey(group)) {
            groups.put(group, new HashSet<String>());
        }
        groups.get(group).add(accid);
        Reply.send(0, "joinFeiShuGroup", Reply.json("groupId", group, "accid", accid, "members", groups.get(group).size()));
    }
}
