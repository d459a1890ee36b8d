package be.solrirel.villobrussels.library.util;

// Logging hooks; all of them currently do nothing.
public class Logger {
    /**
     * Exceptions passed here are dropped.
     */
    public static void logException(Exception ex) {
    }

    public static void logDebug(String message) {
    }

    public static void logInfo(String message) {
    }

    public static void logError(String message) {
    }
}
