/*
 * Holds one registered endpoint: its URL pattern, HTTP method, and the codes of its permission
 * rule and time filter.
 */
package com.dortavex.base.common.entity.register;

import lombok.Data;

/**
 * 接口定义
 */
@Data
public class ApiDefinition {

    private String url;

    private String method;

    /**
     * @see com.dortavex.base.common.enums.register.PermissionRule
     */
    private Integer rule;

    /**
     * @see com.dortavex.base.common.enums.register.PermissionTimeFilter
     */
    private Integer timeFilter;
}
