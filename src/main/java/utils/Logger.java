package utils;

import com.dradelin.util.Debug;

/**
 * The other version's name for Debug.
 */
public class Logger {
    public static void info(String msg) {
        Debug.Log(msg);
    }

    public static void error(String msg) {
        Debug.Error(msg);
    }
}
