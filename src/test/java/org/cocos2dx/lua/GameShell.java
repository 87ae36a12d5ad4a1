package org.cocos2dx.lua;

import static org.junit.Assert.assertFalse;

import com.quadania.mobileappsdk.common.IZTLibBase;

import org.cocos2dx.lib.natives.EngineNatives;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import device.VoiceDevice;
import replacement.WithReplacementServer;
import start.Start;

/**
 * Each test starts the app as the start does (Start.launch: ZTApplication, the launcher intent) with the SDK
 * initialized, then calls the shell's Lua-side methods as the game's Lua would and waits on the engine calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameShell extends WithReplacementServer {
    @Before
    public void reset() {
        VoiceDevice.install();
        EngineNatives.clear();
        Start.activities.clear();
        IZTLibBase.getUserInfo().set("accid", null);
        IZTLibBase.setPayInfo(null);
        // a new activity gives VoiceUtil a new voice engine, as a new process does
        ReflectionHelpers.setStaticField(VoiceUtil.class, "s_initialized", false);
    }

    /** Starts the app with the game's Lua script of these lines and waits for the SDK's init. */
    static AppActivity start(String... script) throws Exception {
        File file = File.createTempFile("script", ".lua");
        file.deleteOnExit();
        Files.write(file.toPath(), String.join("\n", script).getBytes(StandardCharsets.UTF_8));
        System.setProperty("engine.script", file.getPath());
        AppActivity activity = (AppActivity) Start.launch(null);
        System.clearProperty("engine.script");
        call("AppActivity.setHasInit");
        return activity;
    }

    /** The last call of that engine native, running the main looper until one comes (10 s at most). */
    static EngineNatives.Call call(final String name) throws Exception {
        Start.run(10000, () -> !EngineNatives.calls(name).isEmpty());
        List<EngineNatives.Call> calls = EngineNatives.calls(name);
        assertFalse("no call of " + name, calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    /** Logs in from Lua and returns the login JSON the engine got. */
    static String login() throws Exception {
        Platform.loginQuadaNia(false);
        return (String) call("AppActivity.loginSuccess").args.get(0);
    }
}
