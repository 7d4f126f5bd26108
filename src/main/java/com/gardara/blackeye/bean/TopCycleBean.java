package com.gardara.blackeye.bean;

/**
 * 有 TOP 续写的一期 (api/topcycle_list.php 的 list)。
 */
public class TopCycleBean {

    private String cycleid;
    private String title;

    public String getCycleid() {
        return cycleid;
    }

    public String getTitle() {
        return title;
    }
}
