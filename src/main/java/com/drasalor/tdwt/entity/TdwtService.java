/*
 * Read-only price list entry parsed from JSON.
 */
package com.drasalor.tdwt.entity;

/**
 * Entry of the service price list (AllService.json).
 */
public class TdwtService {
    private String name;
    private String keyWord; //非空时显示“开发中”
    private String remark;
    /**
     * Compare it with ServiceType.getType() text, not with the constant name, to find the
     * category.
     */
    private String serviceType; //see ServiceType
    /**
     * An int, so it defaults to 0 when the entry leaves it out.
     */
    private int startBeans; //每条星豆数

    public String getName() {
        return name;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getRemark() {
        return remark;
    }

    public String getServiceType() {
        return serviceType;
    }

    public int getStartBeans() {
        return startBeans;
    }
}
