/*
 * Holds one entry's profile text and its images in two shapes. imgurl is a List with both a getter
 * and a setter, while imglist is an ArrayList with a getter only, so imglist can be filled only by
 * reflection such as JSON mapping. Most text fields can also be set one by one through setters,
 * but id and createtime have getters only. Every field is null until something fills it.
 */
package com.gardara.blackeye.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 星光大道条目: 详情 (api/xgdd_detail.php, 由 XgddDetailActivity 逐项填入, imgurl) 和我的星光大道列表
 * (api/myxgdd_list.php 的 list, imglist)。
 */
public class XgddImgListBean {

    private String id;
    private String name;
    private String uploaderimgurl;
    private String bloodtype;
    private String horoscope;
    private String height;
    private String weight;
    private String description;
    private String birthday;
    private String place;
    private String school;
    private String interest;
    private String zan;
    private String shareurl;
    private String createtime;
    /**
     * Declared as the List interface, so setImgurl accepts any list implementation. The getter
     * returns the stored reference, not a copy.
     */
    private List<String> imgurl;
    /**
     * Typed as ArrayList rather than List, so getImglist can be passed straight to APIs that
     * require an ArrayList, such as Intent.putStringArrayListExtra.
     */
    private ArrayList<String> imglist;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUploaderimgurl() {
        return uploaderimgurl;
    }

    public void setUploaderimgurl(String uploaderimgurl) {
        this.uploaderimgurl = uploaderimgurl;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    /**
     * Stores the given reference, so later changes to that list show through getImgurl.
     */
    public void setImgurl(List<String> imgurl) {
        this.imgurl = imgurl;
    }

    public ArrayList<String> getImglist() {
        return imglist;
    }
}
