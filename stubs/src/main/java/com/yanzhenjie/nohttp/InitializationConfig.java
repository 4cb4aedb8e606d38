// Stand-in for NoHttp's InitializationConfig, written for this app: the builder calls in
// MyApplication.initNetwork.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

public class InitializationConfig {

    int connectionTimeout = 10 * 1000;
    int readTimeout = 10 * 1000;
    int retry;
    DBCookieStore cookieStore;

    private InitializationConfig() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private final InitializationConfig config = new InitializationConfig();

        public Builder connectionTimeout(int millis) {
            config.connectionTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            config.readTimeout = millis;
            return this;
        }

        /**
         * Accepted only: this stand-in caches nothing, every request goes to the network.
         */
        public Builder cacheStore(DBCacheStore cacheStore) {
            return this;
        }

        public Builder cookieStore(DBCookieStore cookieStore) {
            config.cookieStore = cookieStore;
            return this;
        }

        /**
         * Accepted only: this stand-in always uses OkHttp.
         */
        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            return this;
        }

        public Builder retry(int count) {
            config.retry = count;
            return this;
        }

        public InitializationConfig build() {
            return config;
        }
    }
}
