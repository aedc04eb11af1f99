/*
 * Keeps a registry in Redis: one list of app definitions under "max:app", one list of API
 * definitions per app under "max:api:" plus the app name, and user sessions under "max:token:"
 * plus a token. Each write reads the whole list, edits it in memory and writes it back. Lock4j
 * locks serialize these read-modify-write cycles: one shared lock for the app list and one lock
 * per app name for API lists. Apps are matched by name, and APIs by URL joined to HTTP method.
 * Change notices go out over a Redis pub/sub channel.
 */
package com.dortavex.base.core.register;

import com.baomidou.lock.annotation.Lock4j;
import com.dortavex.base.common.entity.register.ApiDefinition;
import com.dortavex.base.common.entity.register.AppDefinition;
import com.dortavex.base.common.entity.register.UserDefinition;
import com.dortavex.base.common.enums.register.AppType;
import com.dortavex.base.common.enums.register.PermissionRule;
import com.dortavex.base.common.util.UUIDGenerator;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.Assert;

/**
 * @Description 注册中心实现 redis为注册中心保存数据
 */
public class RedisRegisterServer implements RegisterServer {

    private static final Logger log = LoggerFactory.getLogger(RedisRegisterServer.class);

    @Autowired
    private RedisTemplate redisTemplate;

    @Override
    public List<AppDefinition> apps() {
        // When the key is absent it returns a new mutable empty list, so callers such as
        // registerApp can add to it and write it back.
        if (redisTemplate.hasKey("max:app")) {
            return (List<AppDefinition>) redisTemplate.opsForValue().get("max:app");
        }
        return new ArrayList<>();
    }

    @Override
    public AppDefinition app(String appName) {
        Assert.notNull(appName, "应用名称不能为空");
        List<AppDefinition> apps = apps();
        for (AppDefinition app: apps) {
            if (app.getName().equals(appName)) {
                return app;
            }
        }
        // Null means no app of that name is registered.
        return null;
    }

    @Override
    public Boolean appExist(List<AppDefinition> apps, String appName) {
        Assert.notNull(appName, "应用名称不能为空");
        for (AppDefinition app: apps) {
            if (app.getName().equals(appName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Lock4j(name = "app", keys = "'app'")
    public void registerApp(AppDefinition app) {
        Assert.notNull(app, "应用定义不能为空");
        List<AppDefinition> apps = apps();
        // Re-registering replaces the old entry, so this method keeps at most one entry per name;
        // the replaced app moves to the end of the list.
        if (appExist(apps, app.getName())) {
            removeAppByName(apps, app.getName());
        }
        apps.add(app);
        // Overwrites the whole stored list, which is why the lock is needed around the read at the
        // top.
        redisTemplate.opsForValue().set("max:app", apps);
        registerAppSuccessful(app);
    }

    // 注册app成功的提示
    private void registerAppSuccessful(AppDefinition app) {
        log.info(String.format("Max-Core: %s register was successful. " +
                "type: %s swaggerPath: %s prefix: %s prefixLevel: %s",
                app.getName(), AppType.matchCode(app.getType()),
                app.getSwaggerPath(), app.getPrefix(), app.getPrefixLevel()));
    }

    @Override
    @Lock4j(name = "app", keys = "'app'")
    public void unregisterApp(String appName) {
        Assert.notNull(appName, "应用名称不能为空");
        List<AppDefinition> apps = apps();
        // An unknown name leaves the list unchanged, but it is still written back; with no stored
        // key this writes an empty list.
        removeAppByName(apps, appName);
        redisTemplate.opsForValue().set("max:app", apps);
    }

    @Override
    public List<ApiDefinition> apis(String appName) {
        Assert.notNull(appName, "应用名称不能为空");
        // For example, app "order" reads key "max:api:order".
        String key = "max:api:".concat(appName);
        if (redisTemplate.hasKey(key)) {
            return (List<ApiDefinition>) redisTemplate.opsForValue().get(key);
        }
        return new ArrayList<>();
    }

    @Override
    public Map<String, List<ApiDefinition>> apis(Set<String> appNames) {
        Assert.notNull(appNames,"应用名称不能为空");
        Map<String, List<ApiDefinition>> map = new HashMap<>();
        // An empty set gives an empty map; each name maps to its stored list, or to an empty list
        // when nothing is stored.
        if (appNames.size() > 0) {
            appNames.forEach(name -> {
                List<ApiDefinition> apis = apis(name);
                map.put(name, apis);
            });
        }
        return map;
    }

    @Override
    @Lock4j(name = "api", keys = "#appName")
    public void registerApi(String appName, List<ApiDefinition> apis) {
        Assert.notNull(appName, "应用名称不能为空");
        Assert.notNull(apis, "接口列表不能为空");
        String key = "max:api:".concat(appName);
        // Merge: stored entries with the same URL+method as an incoming one are dropped, then the
        // rest are appended after the incoming ones, so new definitions win. Stored [/a GET, /b
        // POST] plus incoming [/a GET] gives [/a GET(new), /b POST].
        if (redisTemplate.hasKey(key)) {
            List<ApiDefinition> current = (List<ApiDefinition>) redisTemplate.opsForValue().get(key);
            for (ApiDefinition api: apis) {
                removeApiByName(current, apiKey(api));
            }
            // This appends to the caller's own list object, so the list passed in grows by the
            // kept stored entries.
            apis.addAll(current);
        }
        // With no stored key, the incoming list is stored as is.
        redisTemplate.opsForValue().set(key, apis);
        // Logs the merged list, including kept stored entries, not just the new ones.
        registerApiSuccessful(apis);
    }

    // 注册接口成功的提示
    private void registerApiSuccessful(List<ApiDefinition> apis) {
        log.info("Max-Core: api register was successful. apis:");
        apis.forEach(api -> {
            log.info(String.format("URI: %s:%s Permission: %s",
                    api.getUrl(), api.getMethod(), PermissionRule.matchCode(api.getRule())));
        });
    }

    @Override
    @Lock4j(name = "api", keys = "#appName")
    public void unregisterApi(String appName, List<ApiDefinition> apis) {
        Assert.notNull(appName, "应用名称不能为空");
        String key = "max:api:".concat(appName);
        // When nothing is stored for the app there is nothing to remove, and Redis is not written.
        if (redisTemplate.hasKey(key)) {
            List<ApiDefinition> current = (List<ApiDefinition>) redisTemplate.opsForValue().get(key);
            for (ApiDefinition api: apis) {
                removeApiByName(current, apiKey(api));
            }
            redisTemplate.opsForValue().set(key, current);
        }
    }

    @Override
    public void UpdateNotification(String appName) {
        // Publishes only the app name on channel "max:app:update"; receivers must read the new
        // data themselves.
        redisTemplate.convertAndSend("max:app:update", appName);
    }

    @Override
    public UserDefinition user(String token) {
        String key = "max:token:".concat(token);
        // Null when the token was never issued, was removed, or its TTL has run out.
        if (redisTemplate.hasKey(key)) {
            return (UserDefinition) redisTemplate.opsForValue().get(key);
        }
        return null;
    }

    @Override
    public String registerUser(UserDefinition user) {
        // Each registration gets a new UUID token, so registering the same user twice creates two
        // independent sessions.
        user.setToken(UUIDGenerator.getUUID());
        user.setCrateTime(LocalDateTime.now());
        String key = "max:token:".concat(user.getToken());
        // The user's expiry time is taken as seconds for the key's TTL, so Redis drops the session
        // on its own.
        redisTemplate.opsForValue().set(key, user, user.getExpiryTime(), TimeUnit.SECONDS);
        return user.getToken();
    }

    @Override
    public void unregisterUser(String token) {
        String key = "max:token:".concat(token);
        if (redisTemplate.hasKey(key)) {
            redisTemplate.delete(key);
        }
    }

    // 根据名称删除app定义
    private void removeAppByName(List<AppDefinition> apps, String appName) {
        // Removing through the iterator avoids a ConcurrentModificationException, and every entry
        // with the name is removed, not just the first.
        Iterator<AppDefinition> it = apps.iterator();
        while (it.hasNext()) {
            AppDefinition app = it.next();
            if (app.getName().equals(appName)) {
                it.remove();
            }
        }
    }


    // 根据名称删除api定义
    private void removeApiByName(List<ApiDefinition> apis, String name) {
        Iterator<ApiDefinition> it = apis.iterator();
        while (it.hasNext()) {
            ApiDefinition api = it.next();
            // Removes every entry with the given key, so duplicates in the stored list are also
            // dropped.
            if (apiKey(api).equals(name)) {
                it.remove();
            }
        }
    }

    // 获取唯一api名称
    private String apiKey(ApiDefinition api) {
        Assert.notNull(api, "接口定义不能为空");
        StringBuilder builder = new StringBuilder();
        builder.append(api.getUrl());
        builder.append(api.getMethod());
        return builder.toString();
    }


}
