/*
 * Data holder for a category entry with its own id, name and image, plus a related brandId and
 * brandName.
 */
package com.selnolin.zhonghang.domain;

public class Category {
    public String id;
    public String name;
    public String image;

    public String brandId;
    public String brandName;
}
