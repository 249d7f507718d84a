/*
 * Holds an offline message count result: a total unread count, a page number and a list of
 * per-user UserUnReadMsgNum entries. Getters and setters store values as given, and the list is
 * kept and returned as the same reference. toString prints all three fields.
 */
package com.drasalor.tdwt.entity;

import java.util.List;

public class BdNetworkGetOfflineMsgNumResult {

    private int unReadMessageNum;
    private int page;
    private List<UserUnReadMsgNum> list;

    public int getUnReadMessageNum() {
        return unReadMessageNum;
    }

    public void setUnReadMessageNum(int unReadMessageNum) {
        this.unReadMessageNum = unReadMessageNum;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<UserUnReadMsgNum> getList() {
        return list;
    }

    public void setList(List<UserUnReadMsgNum> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "BdNetworkGetOfflineMsgNumResult{" +
                "unReadMessageNum=" + unReadMessageNum +
                ", page=" + page +
                ", list=" + list +
                '}';
    }
}
