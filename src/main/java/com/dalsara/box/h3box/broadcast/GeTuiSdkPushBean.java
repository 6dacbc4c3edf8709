/*
 * Carries one push event's data from a service callback to the handler; each callback fills only
 * the field for its own event and leaves the rest at their defaults of 0, null or false.
 */
package com.dalsara.box.h3box.broadcast;

/**
 *
 * 个推推送事件的载体Bean
 *
 */

public class GeTuiSdkPushBean {

    private int pid;
    private String payload;
    private String cid;
    private boolean online;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
