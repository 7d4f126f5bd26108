/*
 * Holds one of the user's comments: its id, a picture id and image URL, and the comment text, each
 * a string with a getter only.
 */
package com.gardara.blackeye.bean;

/**
 * 我的评论 / 回复我的 (api/mycomment_list.php、api/replycomment_list.php 的 list)。
 */
public class MyCommentBean {

    private String id;
    private String picid;
    private String imgurl;
    private String comment;

    public String getId() {
        return id;
    }

    public String getPicid() {
        return picid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getComment() {
        return comment;
    }
}
