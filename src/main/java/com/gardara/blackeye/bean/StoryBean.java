/*
 * Holds one story's id, name, guide text and content as strings. It is Serializable with a fixed
 * serialVersionUID, which lets a CycleBean holding a list of these be serialized.
 */
package com.gardara.blackeye.bean;

import java.io.Serializable;

/**
 * 一期里的一个故事 (CycleBean 的 list)。
 */
public class StoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String storyid;
    private String storyname;
    private String guide;
    private String content;

    public String getStoryid() {
        return storyid;
    }

    public String getStoryname() {
        return storyname;
    }

    public String getGuide() {
        return guide;
    }

    public String getContent() {
        return content;
    }
}
