/*
 * Thin wrapper over android.util.Log in which every method logs only while the private flag ON is
 * true, so all app logging can be switched off in one place. No method in this class changes ON.
 */
package com.evsara.zhongcaomei.utils.base;

import android.util.Log;

/**
 * log日志打印类，便于统一控制
 */
public class Loge
{
    /**
     * Starts false, so every call below does nothing until this value is changed.
     */
    private static boolean ON = false;

    public static void e(String tag, String msg)
    {
        if (ON)
        {
            // Every level appends "^e" to the tag, not just error: tag "Volley" is logged as
            // "Volley^e" whether it goes through e, i, d, v, w or wtf.
            Log.e(tag + "^e", msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        if (ON)
        {
            Log.e(tag + "^e", msg, tr);
        }
    }

    public static void i(String tag, String msg)
    {
        if (ON)
        {
            Log.i(tag + "^e", msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr)
    {
        if (ON)
        {
            Log.i(tag + "^e", msg, tr);
        }
    }

    public static void d(String tag, String msg)
    {
        if (ON)
        {
            Log.d(tag + "^e", msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr)
    {
        if (ON)
        {
            Log.d(tag + "^e", msg, tr);
        }
    }

    public static void v(String tag, String msg)
    {
        if (ON)
        {
            Log.v(tag + "^e", msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr)
    {
        if (ON)
        {
            Log.v(tag + "^e", msg, tr);
        }
    }

    public static void w(String tag, String msg)
    {
        if (ON)
        {
            Log.w(tag + "^e", msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr)
    {
        if (ON)
        {
            Log.w(tag + "^e", msg, tr);
        }
    }


    /**
     * wtf is gated by the same flag, so even these reports are dropped while logging is off.
     */
    public static void wtf(String tag, String msg)
    {
        if (ON)
        {
            Log.wtf(tag + "^e", msg);
        }
    }

    public static void wtf(String tag, String msg, Throwable tr)
    {
        if (ON)
        {
            Log.wtf(tag + "^e", msg, tr);
        }
    }
}
