/*
 * Event object holding only an int type, which the constructor sets and which stays public and
 * writable.
 */
package com.selnolin.zhonghang.domain;

public class MessageEvent {
    public int type;

    public MessageEvent(int type) {
        this.type = type;
    }
}
