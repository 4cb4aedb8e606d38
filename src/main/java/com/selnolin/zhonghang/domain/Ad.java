/*
 * Plain data holder with public id and img strings and no behaviour.
 */
package com.selnolin.zhonghang.domain;

public class Ad {
    public String id;
    public String img;
}
