// Stand-in for NoHttp's DBCacheStore, written for this app: accepted by InitializationConfig,
// but nothing is cached; every request is read from the network.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}
