/*
 * Keeps process-wide instances of the library helper classes in public static fields, each created
 * when L is first loaded, so any code can reach them as L.Util, L.Pref and so on without creating
 * its own. LockFile is built with 10000L; the other helpers take no arguments.
 */
package com.lanvivel.incallalert;

import com.lanvivel.library.LanvivelApp;
import com.lanvivel.library.LanvivelDialer;
import com.lanvivel.library.LanvivelFile;
import com.lanvivel.library.LanvivelLockFile;
import com.lanvivel.library.LanvivelPref;
import com.lanvivel.library.LanvivelSys;
import com.lanvivel.library.LanvivelTime;
import com.lanvivel.library.LanvivelTrace;
import com.lanvivel.library.LanvivelUtil;

public class L {

    public static LanvivelUtil Util = new LanvivelUtil();
    public static LanvivelPref Pref = new LanvivelPref();
    public static LanvivelSys Sys = new LanvivelSys();
    public static LanvivelApp App = new LanvivelApp();
    public static LanvivelFile File = new LanvivelFile();
    public static LanvivelTime Time = new LanvivelTime();
    public static LanvivelTrace Trace = new LanvivelTrace();
    public static LanvivelDialer Dialer = new LanvivelDialer();
    public static LanvivelLockFile LockFile = new LanvivelLockFile(10000L);
}
