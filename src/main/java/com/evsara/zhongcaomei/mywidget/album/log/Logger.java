/*
 * Declares five pairs of logging methods, each taking a class name and a message, with an overload
 * that adds a Throwable, all returning an int.
 */
package com.evsara.zhongcaomei.mywidget.album.log;

/**
 * 日志接口
 */
public interface Logger {

    int d(String className, String log);

    int d(String className, String log, Throwable throwable);

    int e(String className, String log);

    int e(String className, String log, Throwable throwable);

    int i(String className, String log);

    int i(String className, String log, Throwable throwable);

    int v(String className, String log);

    int v(String className, String log, Throwable throwable);

    int w(String className, String log);

    int w(String className, String log, Throwable throwable);
}
