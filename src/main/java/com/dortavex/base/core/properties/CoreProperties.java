/*
 * Holds the app settings that drive registration and API docs, with Lombok generating the
 * accessors.
 */
package com.dortavex.base.core.properties;

import com.dortavex.base.common.entity.register.ApiDefinition;
import com.dortavex.base.common.enums.register.AppType;

import java.util.List;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;

/**
 * 主体信息
 */
@Data
public class CoreProperties {

    /**
     * 是否开启注册
     */
    private Boolean registerEnable = true;

    /**
     * 是否开启swagger
     */
    private Boolean swaggerEnable = true;

    /**
     * Falls back to empty when spring.application.name is unset.
     */
    @Value("#{'${spring.application.name:}'}")
    private String appName;

    private Integer appType = AppType.Service.getCode();

    /**
     * Prefixes the application name with a slash, e.g. the name order gives /order; with no name
     * set it is just /.
     */
    @Value("#{'/'+'${spring.application.name:}'}")
    private String appPrefix;

    private Integer appPrefixLevel = 1;

    private String description = "";

    private String appVersion = "1.0.0";


    @Value("#{'/'+'${spring.application.name:}'}")
    private String swaggerPath = "/";
    /**
     * api列表
     */
    List<ApiDefinition> apiDefinitions;
}
