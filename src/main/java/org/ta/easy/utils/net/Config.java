/*
 * Maps a named timeout choice to its length in seconds, which OkAsyncQuery reads to set a
 * whole-call timeout for one request.
 */
package org.ta.easy.utils.net;

/**
 * Per-request settings of OkAsyncQuery.
 */
public class Config {
    public enum Timeout {
        NORMAL(15), LONG(60);

        private final int seconds;

        Timeout(int seconds) {
            this.seconds = seconds;
        }
    }

    private final Timeout mTimeout;

    public Config(Timeout timeout) {
        mTimeout = timeout;
    }

    public int getTimeoutSeconds() {
        return mTimeout.seconds;
    }
}
