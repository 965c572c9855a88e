/*
 * Singleton holding the deep-link scheme, the host and the first-run flag. The fields are
 * package-private, so JalvaTo.init sets them and other code reads them through the getters.
 */
package io.jalvato;

public class Config {
    private static final Config instance = new Config();

    String scheme;
    String host;
    boolean firstTime;

    public static Config getInstance() {
        return instance;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public boolean isFirstTime() {
        return firstTime;
    }
}
