package com.dortavex.base.core.annotation;

import com.dortavex.base.common.enums.register.PermissionRule;
import com.dortavex.base.common.enums.register.PermissionTimeFilter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限注解
 * @see com.dortavex.base.common.enums.register.PermissionRule         rule 权限等级类型
 * @see com.dortavex.base.common.enums.register.PermissionTimeFilter   timeFilter 时间判断类型
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {

    /**
     * 权限等级类型
     */
    PermissionRule rule() default PermissionRule.Login;

    /**
     * 时间判断类型
     */
    PermissionTimeFilter timeFilter() default PermissionTimeFilter.AllDay;

}
