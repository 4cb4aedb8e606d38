// Stand-in for NoHttp's DBCookieStore, written for this app: keeps the server's cookies in
// memory (for the life of the process) while enabled, as OkHttp's cookie jar.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies stay only in this list and are gone once the process ends, unlike NoHttp's
 * DBCookieStore, which keeps them in a database.
 */
public class DBCookieStore implements CookieJar {

    private final List<Cookie> cookies = new ArrayList<>();
    private volatile boolean enable = true;

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        if (!enable) {
            return;
        }
        for (Cookie cookie : list) {
            // 同名同域同路径的替换掉
            cookies.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                    && old.path().equals(cookie.path()));
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        if (!enable) {
            return result;
        }
        long now = System.currentTimeMillis();
        cookies.removeIf(cookie -> cookie.expiresAt() < now);
        for (Cookie cookie : cookies) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
