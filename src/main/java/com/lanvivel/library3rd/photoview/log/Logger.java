/*
 * Declares a tagged logging contract of five single-letter levels, each in a tag-and-message form
 * and a form that also takes a throwable; every method returns an int.
 */
package com.lanvivel.library3rd.photoview.log;

/*
 *  Logger 接口（debug, error, warn, verbose, info）
 *
 */
public interface Logger {

    public int d(String tag, String msg);

    public int d(String tag, String msg, Throwable exception);

    public int e(String tag, String msg);

    public int e(String tag, String msg, Throwable exception);

    public int w(String tag, String msg);

    public int w(String tag, String msg, Throwable exception);

    public int v(String tag, String msg);

    public int v(String tag, String msg, Throwable exception);

    public int i(String tag, String msg);

    public int i(String tag, String msg, Throwable exception);

}
