/*
 * Maps each service category to the exact Chinese label the server uses, so a service's category
 * is found by comparing its text with getType().
 */
package com.drasalor.tdwt.entity.Enum;

/**
 * Service categories of the price list. getType() is the serviceType text the server sends for a
 * service (see the built-in AllService.json list in CostListActivity).
 */
public enum ServiceType {
    BaseService("免费"),          //基础服务
    AddedServices("APP端收费"),    //增值服务
    AloneService("APP端独立收费"), //独立收费服务
    ;

    /**
     * Fixed per constant; a match must agree character for character.
     */
    private String type;

    ServiceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
