/*
 * Stand-in for the Athena plugin (com.quadania.mobileappsdk.athena, the maker's community pages and their server):
 * the share data the game saves must be a JSON object; it answers message 81
 * {type:"shareDataToAthena", msg:<the data>}. Text that is no JSON object throws, as a parse in the plugin would.
 */
package com.quadania.mobileappsdk.athena;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Reply;

public class AthenaWebEnter {

    private static final AthenaWebEnter INSTANCE = new AthenaWebEnter();

    public static AthenaWebEnter getInstance() {
        return INSTANCE;
    }

    public void shareDataToAthena(String shareData) throws JSONException {
        JSONObject data = new JSONObject(shareData);
        Reply.send(0, "shareDataToAthena", data);
    }
}
