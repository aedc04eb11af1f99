/*
 * Contract for a registry of application definitions, per-application API definition lists and
 * token-keyed user sessions, plus a notice that an app's data changed. RegisterProcessor writes
 * apps and APIs through it, and RedisRegisterServer stores them in Redis.
 */
package com.dortavex.base.core.register;

import com.dortavex.base.common.entity.register.ApiDefinition;
import com.dortavex.base.common.entity.register.AppDefinition;
import com.dortavex.base.common.entity.register.UserDefinition;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 注册中心接口
 */
public interface RegisterServer {

    List<AppDefinition> apps();
    AppDefinition app(String appName);
    Boolean appExist(List<AppDefinition> apps, String appName);
    void registerApp(AppDefinition app);
    void unregisterApp(String appName);
    List<ApiDefinition> apis(String appName);
    Map<String, List<ApiDefinition>> apis(Set<String> appNames);
    void registerApi(String appName, List<ApiDefinition> apis);
    void unregisterApi(String appName,List<ApiDefinition> apis);
    void UpdateNotification(String appName);
    UserDefinition user(String token);
    String registerUser(UserDefinition user);
    void unregisterUser(String token);
}
