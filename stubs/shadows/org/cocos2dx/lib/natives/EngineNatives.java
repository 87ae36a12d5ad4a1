/*
 * Stand-in for the engine's native side (the cocos2d-x library and the game's Lua, a host program not rebuilt
 * here). The native methods of org.cocos2dx.lua.* are shadowed by the Shadow* classes beside this one (listed in
 * src/test/resources/robolectric.properties): each call is printed with its arguments and kept for the tests, and
 * the natives that answer read their answers from the settings file stubs/engine.properties (-Dengine.settings).
 */
package org.cocos2dx.lib.natives;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class EngineNatives {

    /** One call into the engine. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();
    private static Properties settings;

    private EngineNatives() {
    }

    static void record(String name, Object... args) {
        Call call = new Call(name, args);
        System.out.println("engine< " + call);
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
    }

    /** The calls so far, in order. */
    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** The calls of one native ("AppActivity.loginSuccess"). */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : calls()) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    /** The latest call of the native, waiting up to timeoutMs for one; null when none came. */
    public static Call await(String name, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (calls) {
            while (true) {
                for (int i = calls.size() - 1; i >= 0; i--) {
                    if (calls.get(i).name.equals(name)) {
                        return calls.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                calls.wait(left);
            }
        }
    }

    /** Forgets the calls and any answer set by set(). */
    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
        synchronized (EngineNatives.class) {
            settings = null;
        }
    }

    /** Makes the native answer otherwise than the settings file, until clear(). */
    public static synchronized void set(String key, String value) {
        answer(key);
        settings.setProperty(key, value);
    }

    static synchronized String answer(String key) {
        if (settings == null) {
            settings = new Properties();
            String path = System.getProperty("engine.settings", "stubs/engine.properties");
            try {
                InputStream in = new FileInputStream(path);
                try {
                    settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                System.out.println("engine< no settings at " + path + ": " + e);
            }
        }
        return settings.getProperty(key);
    }

    static boolean answerBoolean(String key) {
        return Boolean.parseBoolean(answer(key));
    }
}
