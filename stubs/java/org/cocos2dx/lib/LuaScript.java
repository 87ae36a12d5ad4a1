/*
 * Stand-in for the game's Lua side (the game's scripts belong to the engine, a host program not rebuilt here).
 * It calls the shell's public static methods as the game's Lua does through the Java bridge: a script of one
 * "Class.method arg ..." a line, in order, on the GL thread. A class without a package is taken from
 * org.cocos2dx.lua; an argument with spaces is written in double quotes, a backslash takes the next character as
 * it is; "wait <ms>" lets that much time pass as the game would between two calls; lines starting with # are
 * comments. What the engine natives were told reaches the script as the game's Lua hears it: "await Class.native"
 * waits up to 30 s for a call of that native, and an argument "$Class.native.N" is argument N of its latest call
 * ("$VoiceUtil.onUploadSuccess.1" is the URL of the last upload). Each call and what it returned is printed.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LuaScript {

    private static final String TAG = "LuaScript";

    private static volatile int ended;

    private LuaScript() {
    }

    /** How many scripts have run to their end (a start with no script counts as one). */
    public static int ended() {
        return ended;
    }

    /** Runs the script in the file; nothing when no file is given. */
    public static void runFile(String path) {
        if (path == null || path.isEmpty()) {
            ended++;
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    runLine(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "script " + path, e);
        }
        System.out.println("lua> end of script");
        ended++;
    }

    /** Runs one line of the script and returns what the call returned. */
    public static Object runLine(String line) {
        List<String> words = split(line.trim());
        if (words.isEmpty() || words.get(0).startsWith("#")) {
            return null;
        }
        String target = words.get(0);
        List<String> args = words.subList(1, words.size());
        try {
            if (target.equals("wait")) {
                Thread.sleep(Long.parseLong(args.get(0)));
                return null;
            }
            if (target.equals("await")) {
                System.out.println("lua> await " + args.get(0) + " " + latest(args.get(0)));
                return null;
            }
            int dot = target.lastIndexOf('.');
            String className = target.substring(0, dot);
            Class<?> cls = Class.forName(className.contains(".") ? className : "org.cocos2dx.lua." + className);
            Method method = find(cls, target.substring(dot + 1), args.size());
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(told(args.get(i)), types[i]);
            }
            Object result = method.invoke(null, values);
            System.out.println("lua> " + target + Arrays.toString(values) + (method.getReturnType() == void.class ? "" : " -> " + result));
            return result;
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            System.out.println("lua> " + target + args + " failed: " + cause);
            Log.e(TAG, line, cause);
            return null;
        }
    }

    private static Method find(Class<?> cls, String name, int count) throws NoSuchMethodException {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == count) {
                return method;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + count + " arguments");
    }

    /** The argument as it is, or "$Class.native.N" as the engine native's latest call gave it. */
    private static String told(String arg) throws Exception {
        if (!arg.startsWith("$")) {
            return arg;
        }
        int dot = arg.lastIndexOf('.');
        return String.valueOf(latest(arg.substring(1, dot)).get(Integer.parseInt(arg.substring(dot + 1))));
    }

    /** The arguments of the engine native's latest call ("VoiceUtil.onUploadSuccess"), waiting up to 30 s for one. */
    private static List<?> latest(String name) throws Exception {
        Object call = Class.forName("org.cocos2dx.lib.natives.EngineNatives").getMethod("await", String.class, long.class)
                .invoke(null, name, 30000L);
        if (call == null) {
            throw new IllegalStateException("no call of " + name);
        }
        return (List<?>) call.getClass().getField("args").get(call);
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == byte[].class) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        return text;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(line.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
