/*
 * Holds one cycle's id, title, start and end time as strings, plus its list of StoryBean stories.
 * It has a fixed serialVersionUID, and StoryBean is Serializable too, so a whole cycle with its
 * stories can be serialized; the list is null when it was never filled.
 */
package com.gardara.blackeye.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 故事接龙的一期 (api/cycle_list.php 的 list), 含本期的故事。
 */
public class CycleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cycleid;
    private String title;
    private String starttime;
    private String endtime;
    private List<StoryBean> list;

    public String getCycleid() {
        return cycleid;
    }

    public String getTitle() {
        return title;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public List<StoryBean> getList() {
        return list;
    }
}
