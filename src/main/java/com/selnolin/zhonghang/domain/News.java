/*
 * Public-field data holder with titles, content, Place, Time and img strings, plus a list of
 * integer type flags and a list of MeetingDetails.
 */
package com.selnolin.zhonghang.domain;

import java.util.List;

public class News {
    public String SubTitle;
    public String date;
    public String CommContent;
    public String Place;
    public String Time;
    public String img;
    public String title;
    public String id;
    /**
     * Defaults to 1 rather than 0, so an item that never sets it counts as having one type.
     */
    public int totalTypeCount = 1;
    // 记录参会分类的标志集合
    public List<Integer> typeIndex;
    // 分会详情
    public List<MeetingDetails> meetingDList;
}
