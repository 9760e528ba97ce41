/*
 * Request for a user's page that adds three fields to the inherited BaseRequestParam ones: the
 * visiting user's id, the visited user's id and a video id used as the paging start point. All
 * three are 0 until set.
 */
package com.jalvomex.editor.VsCommunity.entity;

/**
 * 页面请求参数对象
 */
public class UserPageRequestParam extends BaseRequestParam {

    private int visitUserId;
    private int visitedUserId;
    private int startVideoId;// 分页加载所用字符

    public int getVisitUserId() {
        return visitUserId;
    }

    public void setVisitUserId(int visitUserId) {
        this.visitUserId = visitUserId;
    }

    public int getVisitedUserId() {
        return visitedUserId;
    }

    public void setVisitedUserId(int visitedUserId) {
        this.visitedUserId = visitedUserId;
    }

    public int getStartVideoId() {
        return startVideoId;
    }

    public void setStartVideoId(int startVideoId) {
        this.startVideoId = startVideoId;
    }
}
