/*
 * Holds one comment's id, name, image, text and creation time as strings with getters only, so the
 * fields can only be filled by reflection, as a JSON mapper does.
 */
package com.gardara.blackeye.bean;

/**
 * 条目的评论 (api/comment_list.php 的 list)。
 */
public class CommentBean {

    private String id;
    private String name;
    private String headimg;
    private String comment;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatetime() {
        return createtime;
    }
}
