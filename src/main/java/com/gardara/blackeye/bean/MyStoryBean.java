/*
 * Holds one continuation written by the user: content id, cycle and story names, the text, its
 * creation time and a top value. All are raw strings with getters only, so nothing here parses the
 * time or the top value.
 */
package com.gardara.blackeye.bean;

/**
 * 我的续写 (api/myactivity_list.php 的 list)。
 */
public class MyStoryBean {

    private String contentid;
    private String cyclename;
    private String storyname;
    private String storycontent;
    private String createtime;
    private String top;

    public String getContentid() {
        return contentid;
    }

    public String getCyclename() {
        return cyclename;
    }

    public String getStoryname() {
        return storyname;
    }

    public String getStorycontent() {
        return storycontent;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getTop() {
        return top;
    }
}
