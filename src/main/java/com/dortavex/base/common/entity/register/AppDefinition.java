/*
 * Describes one registered application by name, with its path prefix, prefix level, docs path and
 * an AppType code.
 */
package com.dortavex.base.common.entity.register;

import lombok.Data;

/**
 * 应用定义
 */
@Data
public class AppDefinition {

    private String name;

    private String swaggerPath;

    private String prefix;

    private Integer prefixLevel;

    /**
     * @see com.dortavex.base.common.enums.register.AppType
     */
    private Integer type;
}
