/*
 * Serializable value object for one push message: the display text, a JSON extra string, a jump
 * type and parameter, plus numeric task, message and business IDs. Every field is filled through
 * plain setters after the no-argument constructor, so fields that are never set stay null or 0.
 */
package com.tencent.tmf.push.api;

import java.io.Serializable;

/**
 * 推送消息
 */
public class TMFPushMessage implements Serializable {

    /**
     * Values for jumpType; setJumpType does not check them, so any int is accepted, and the
     * default 0 matches none of them.
     */
    public static final int OPEN_APP = 1;
    public static final int OPEN_URL = 2;
    public static final int OPEN_ACTIVITY = 3;


    private String title;
    private String content;
    private String jsonExtra;
    private int jumpType;
    private String jumpParam;

    private long tid; // 推送任务ID
    private long sno; // 推送消息ID
    private int biz;  //业务号

    public TMFPushMessage() {

    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJsonExtra() {
        return jsonExtra;
    }

    public void setJsonExtra(String jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpParam() {
        return jumpParam;
    }

    public void setJumpParam(String jumpParam) {
        this.jumpParam = jumpParam;
    }

    @Override
    public String toString() {
        // tid, sno and biz are left out of this text, so two messages can print the same.
        return "title=" + getTitle() + ",content=" + getContent() + ",extra=" + getJsonExtra()
            + ",jumpType=" + jumpType + ",jumpParam=" + jumpParam;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getSno() {
        return sno;
    }

    public void setSno(long sno) {
        this.sno = sno;
    }

    public int getBiz() {
        return biz;
    }

    public void setBiz(int biz) {
        this.biz = biz;
    }

}
