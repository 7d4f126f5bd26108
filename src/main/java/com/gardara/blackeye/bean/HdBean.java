/*
 * Holds one activity's id, name, status and image URL. All four are raw strings exposed only
 * through getters, so status is never parsed here.
 */
package com.gardara.blackeye.bean;

/**
 * 活动 (api/activity_list.php、api/activitytop_list.php 的 acticitylist)。
 */
public class HdBean {

    private String activityid;
    private String activityname;
    private String status;
    private String imgurl;

    public String getActivityid() {
        return activityid;
    }

    public String getActivityname() {
        return activityname;
    }

    public String getStatus() {
        return status;
    }

    public String getImgurl() {
        return imgurl;
    }
}
