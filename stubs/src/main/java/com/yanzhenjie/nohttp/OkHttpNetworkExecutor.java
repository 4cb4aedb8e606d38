// Stand-in for NoHttp's OkHttpNetworkExecutor, written for this app: the stand-in always uses
// OkHttp, so this only names that choice in InitializationConfig.
package com.yanzhenjie.nohttp;

public class OkHttpNetworkExecutor {
}
