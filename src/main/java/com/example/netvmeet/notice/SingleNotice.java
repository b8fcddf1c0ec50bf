/*
 * Plain holder for one notice's id, title and content, with a getter and a setter for each.
 */
package com.example.netvmeet.notice;

/**
 * 通知的单条内容
 */
public class SingleNotice {

    private int noticeId;
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }
}
