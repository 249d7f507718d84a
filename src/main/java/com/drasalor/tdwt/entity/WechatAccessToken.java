/*
 * Read-only token response holder; with no setters, only reflective JSON parsing fills openid and
 * unionid.
 */
package com.drasalor.tdwt.entity;

/**
 * WeChat OAuth access token response; only the user ids are read.
 */
public class WechatAccessToken {
    private String openid;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
