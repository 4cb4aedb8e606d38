/*
 * Public-field data holder with descriptive strings, an img, a url and a separate downurl, an id
 * and name, and an isFolder flag.
 */
package com.selnolin.zhonghang.domain;

public class Pdf {
    public String Host;
    public String Time;
    public String Press;
    public String Cycle;
    public String Lan;
    public String Content;
    public String PerDes;
    public String img;
    public String url;
    public String id;
    public String name;
    public String downurl;
    /**
     * Defaults to false, so an entry counts as a non-folder unless it is set.
     */
    public boolean isFolder;
}
