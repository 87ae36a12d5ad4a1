package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** jobs.md A21: the start brings up Tencent's real-time voice engine with the game's activity. */
public class GCloudVoiceEngineTest extends GameShell {

    @Test
    public void startInitsTheVoiceEngineWithTheGame() throws Exception {
        start();
        assertEquals("init org.cocos2dx.lua.AppActivity", ShadowLog.getLogsForTag("GCloudVoiceEngine").get(0).msg);
    }
}
