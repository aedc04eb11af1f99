/*
 * Unwraps a Spring AOP proxy to its innermost target by recursing through nested proxies; a bean
 * that is not a proxy comes back unchanged.
 */
package com.dortavex.base.core.util;

import org.springframework.aop.framework.AopProxyUtils;

public class AopTargetUtils {

    /**
     * 获取代理对象背后的目标对象，非代理对象原样返回
     */
    public static Object getTarget(Object bean) {
        Object target = AopProxyUtils.getSingletonTarget(bean);
        return target == null ? bean : getTarget(target);
    }
}
