/*
 * Holds one list entry's profile: id, name, image URL, blood type, horoscope, height, weight,
 * description, commentnum and zannum. Every field, the numeric ones included, is a string exposed
 * only through a getter. A caller that does arithmetic on commentnum or zannum must convert them
 * itself and handle null or non-numeric values.
 */
package com.gardara.blackeye.bean;

/**
 * 星光大道列表的一条 (api/xgdd_list.php 的 list)。
 */
public class XgddBean {

    private String id;
    private String name;
    private String imgurl;
    private String bloodtype;
    private String horoscope;
    private String height;
    private String weight;
    private String description;
    private String commentnum;
    private String zannum;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getDescription() {
        return description;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public String getZannum() {
        return zannum;
    }
}
