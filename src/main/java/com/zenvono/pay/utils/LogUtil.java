/*
 * Wraps android.util.Log behind a global switch that is off by default. Each enabled call adds a
 * prefix to the tag and adds the calling thread id and class#method to the message. The state is
 * two static fields shared by the whole process: setLogEnabled(true) must be called before any
 * output appears, and setPrefix changes the tag for all later calls. Each of the five levels has
 * three overloads, and all of them go through buildMessage.
 */
package com.zenvono.pay.utils;

import android.util.Log;

import java.util.Locale;

public class LogUtil {

    /**
     * Every call checks this flag, so toggling it affects all levels at once.
     */
    private static boolean logEnabled = false;
    private static String prefix = "Log** ";

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setPrefix(String pfix) {
        prefix = pfix;
    }

    public static String getPrefix() {
        return prefix;
    }

    /**
     * Creates a throwable only to read the stack: index 0 is buildMessage and 1 is the level
     * method, so 2 is normally the caller whose class and method are printed.
     */
    private static String buildMessage(String msg) {
        StackTraceElement[] stackTrace = new Throwable().fillInStackTrace()
                .getStackTrace();
        int index = 2;
        while (index < stackTrace.length && stackTrace[index].getClass().equals(LogUtil.class)) {
            index++;
        }
        String className = "";
        String methodName = "";
        // If the stack is too short, the class and method stay empty and only "#" is printed.
        if (index < stackTrace.length) {
            className = stackTrace[index].getClassName();
            methodName = stackTrace[index].getMethodName();
        }
        className = className + "#" + methodName;
        long threadId = Thread.currentThread().getId();

        // Locale.US keeps the thread id in ASCII digits. The output looks like "call thread
        // id:[12] ,call method:Foo#bar: msg".
        return String.format(Locale.US, "call thread id:[%d] ,call method:%s: %s",
                threadId, className, msg);
    }

    public static void v(String tag, String msg) {
        if (logEnabled) {
            Log.v(prefix + tag, buildMessage(msg));
        }
    }

    public static void v(String tag, Throwable tr) {
        if (logEnabled) {
            // The overloads that take only a Throwable pass an empty message, so just the caller
            // info and the stack trace are logged.
            Log.v(prefix + tag, buildMessage(""), tr);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.v(prefix + tag, buildMessage(msg), tr);
        }
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(prefix + tag, buildMessage(msg));
        }
    }

    public static void d(String tag, Throwable tr) {
        if (logEnabled) {
            Log.d(prefix + tag, buildMessage(""), tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.d(prefix + tag, buildMessage(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i(prefix + tag, buildMessage(msg));
        }
    }

    public static void i(String tag, Throwable tr) {
        if (logEnabled) {
            Log.i(prefix + tag, buildMessage(""), tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.i(prefix + tag, buildMessage(msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        if (logEnabled) {
            Log.w(prefix + tag, buildMessage(msg));
        }
    }

    public static void w(String tag, Throwable tr) {
        if (logEnabled) {
            Log.w(prefix + tag, buildMessage(""), tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.w(prefix + tag, buildMessage(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e(prefix + tag, buildMessage(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (logEnabled) {
            Log.e(prefix + tag, buildMessage(""), tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.e(prefix + tag, buildMessage(msg), tr);
        }
    }
}
