/*
 * Time-window rule codes for endpoint access, stored as ApiDefinition.timeFilter; AllDay has code
 * 1.
 */
package com.dortavex.base.common.enums.register;

/**
 * 时间判断类型
 */
public enum PermissionTimeFilter {

    /**
     * 全天可访问
     */
    AllDay(1);

    private final Integer code;

    PermissionTimeFilter(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
