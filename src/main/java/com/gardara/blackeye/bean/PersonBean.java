/*
 * Holds one banner entry's name, image URL and link URL as strings, readable only through getters.
 */
package com.gardara.blackeye.bean;

/**
 * 轮播广告 (api/activity_list.php 的 adlist)。
 */
public class PersonBean {

    private String name;
    private String imgurl;
    private String linkurl;

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
