/*
 * Public-field data holder for one meeting detail entry, carrying an img string and an int imgSrc
 * side by side, plus index and clickUrl.
 */
package com.selnolin.zhonghang.domain;

public class MeetingDetails {
    public String commonTitle;
    public String cTitle;
    public String eTitle;
    public String img;
    public int imgSrc;
    public int index;
    public String clickUrl;
}
