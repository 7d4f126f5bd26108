/*
 * Holds one TOP continuation's title, creation time, writer name, guide and content as strings. It
 * is Serializable, so a list of these can be serialized, and TopGridViewAdapter reads only the
 * name from it.
 */
package com.gardara.blackeye.bean;

import java.io.Serializable;

/**
 * 一期的 TOP 续写 (api/topcycle_detail.php 的 list)。
 */
public class TopDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String createtime;
    private String name;
    private String guide;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getName() {
        return name;
    }

    public String getGuide() {
        return guide;
    }

    public String getContent() {
        return content;
    }
}
