// Stand-in for NoHttp's RequestMethod, written for this app: the app only posts forms.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    POST
}
