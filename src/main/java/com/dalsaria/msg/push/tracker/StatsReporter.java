package com.dalsaria.msg.push.tracker;

import com.dalsaria.msg.push.log.Logger;

/**
 * Records events of the push SDK in the log.
 */
public class StatsReporter {
    private static StatsReporter instance;

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void report(String event) {
        Logger.logInfo("StatsReporter", event);
    }
}
