/*
 * A static logging facade over android.util.Log. The v, d, i and w methods print only after
 * open(true), while e prints regardless. Each message is prefixed with 【caller class:caller
 * method】, taken from the stack, then passed through String.format. The tag is the value set by
 * tag(String), or else the caller's simple class name cut to 23 characters.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日志类
 */
public class GADCLog {

    /**
     * Null until tag(String) is called; an empty value is treated as unset and falls back to the
     * stack-derived name.
     */
    private static String mTag;
    private static boolean mIsOpen;

    /**
     * Matches trailing anonymous-class suffixes such as $1 or $2$3, so GADCFile$1 becomes
     * GADCFile.
     */
    private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");

    //堆栈索引
    private static final int CALL_STACK_INDEX = 3;

    public static void tag(String tag) {
        mTag = tag;
    }

    public static void open(boolean isOpen) {
        mIsOpen = isOpen;
    }

    public static boolean isOpen() {
        return mIsOpen;
    }

    public static void v(String message, Object... args) {
        // A null or empty message is dropped entirely, even while logging is open.
        if (mIsOpen && !TextUtils.isEmpty(message)) {
            Log.v(tag(), formatMessage(message, args));
        }
    }

    public static void d(String message, Object... args) {
        if (mIsOpen && !TextUtils.isEmpty(message)) {
            Log.d(tag(), formatMessage(message, args));
        }

    }

    public static void d(Throwable throwable, String message, Object... args) {
        if (mIsOpen && !TextUtils.isEmpty(message)) {
            Log.d(tag(), formatMessage(message, args), throwable);
        }
    }

    public static void i(String message, Object... args) {
        if (mIsOpen && !TextUtils.isEmpty(message)) {
            Log.i(tag(), formatMessage(message, args));
        }
    }

    public static void w(String message, Object... args) {
        if (mIsOpen && !TextUtils.isEmpty(message)) {
            Log.w(tag(), formatMessage(message, args));
        }
    }

    public static void w(Throwable throwable, String message, Object... args) {
        if (mIsOpen && !TextUtils.isEmpty(message)) {
            Log.w(tag(), formatMessage(message, args), throwable);
        }
    }

    public static void e(String message, Object... args) {
        // Error logs ignore the open flag.
        if (!TextUtils.isEmpty(message)) {
            Log.e(tag(), formatMessage(message, args));
        }
    }

    public static void e(Throwable throwable, String message, Object... args) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(tag(), formatMessage(message, args), throwable);
        }
    }

    /**
     * 格式化打印信息
     */
    private static String formatMessage(String message, Object... args) {
        try {
            // 加强简易日志：类名+方法名称+打印信息内容
            message = "【" + getDefaultTag()
                    + ":" + getCallFunc()
                    + "】" + message;
            // A call without varargs passes an empty array rather than null, so format still runs.
            // A stray % in the message then throws, and the catch returns the prefixed text
            // unformatted.
            if (args != null) {
                message = String.format(message, args);
            }
        } catch (Throwable e) {

        }
        return message;
    }

    /**
     * 从堆栈中获取调用类来作为日志Tag
     */
    private static String getDefaultTag() {
        String tag = "null";
        try {
            String callingClass = "";
            final Throwable stack = new Throwable();
            StackTraceElement[] stackTrace = stack.getStackTrace();
            if (stackTrace.length > CALL_STACK_INDEX) {
                // Index 3 is the code that called the public log method. Through tag() the frames
                // are getDefaultTag, tag, the log method, then the caller; through formatMessage
                // they are getDefaultTag, formatMessage, the log method, then the caller.
                // getCallFunc's frames line up the same way.
                StackTraceElement caller = stackTrace[CALL_STACK_INDEX];
                callingClass = caller.getClassName();

                // Tag限制了最大长度，不能超过23字节
                final Matcher m = ANONYMOUS_CLASS.matcher(callingClass);
                if (m.find()) {
                    callingClass = m.replaceAll("");
                }
                // Keeps the simple name after the last dot; a name without a dot is kept whole,
                // because lastIndexOf returns -1.
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                if (callingClass.length() > 23) {
                    callingClass = callingClass.substring(0, 23);
                }
                tag = callingClass;
            }
        } catch (Throwable e) {

        }
        return tag;
    }


    // 返回方法函数
    private static String getCallFunc() {
        String funcName = "null";
        try {
            String callingFunc = "";
            final Throwable stack = new Throwable();
            StackTraceElement[] stackTrace = stack.getStackTrace();
            if (stackTrace.length > CALL_STACK_INDEX) {
                StackTraceElement caller = stackTrace[CALL_STACK_INDEX];
                callingFunc += caller.getMethodName();
                funcName = callingFunc;
            }
        } catch (Throwable e) {

        }
        return funcName;
    }

    private static String getStackTraceString(Throwable t) {
        // Returns the full printStackTrace output of t as one string.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 优先使用设置的tag，否则从堆栈获取调用类名
     */
    private static String tag() {
        // Called on every log line; without a set tag, it walks the stack each time.
        return !TextUtils.isEmpty(mTag) ? mTag : getDefaultTag();
    }

}
