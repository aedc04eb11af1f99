/*
 * Exercises RegisterServer directly against Redis without a web server. It covers merging and
 * removing APIs, replacing and removing apps, concurrent register and unregister calls, and user
 * tokens with expiry. Tests that compare exact API lists use their own app name and delete its key
 * first, so data from earlier runs cannot change the lists they assert.
 */
package com.dortavex.base;

import com.dortavex.base.common.entity.register.ApiDefinition;
import com.dortavex.base.common.entity.register.AppDefinition;
import com.dortavex.base.common.entity.register.UserDefinition;
import com.dortavex.base.core.register.RegisterServer;
import com.dortavex.example.ExampleApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class RedisRegisterServerTest {

    @Autowired
    private RegisterServer registerServer;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * Builds an API entry with no time filter; only URL, method and rule are set.
     */
    private static ApiDefinition api(String url, String method, Integer rule) {
        ApiDefinition api = new ApiDefinition();
        api.setUrl(url);
        api.setMethod(method);
        api.setRule(rule);
        return api;
    }

    /**
     * Formats an app's stored APIs as "url method rule", keeping the order that apis returns,
     * because the exact-list assertions depend on it.
     */
    private List<String> apis(String appName) {
        return registerServer.apis(appName).stream()
                .map(api -> api.getUrl() + " " + api.getMethod() + " " + api.getRule())
                .collect(Collectors.toList());
    }

    @Test
    void registerApiMergesWithStoredAndUnregisterApiRemoves() {
        // Clears the key so that the merge starts from nothing.
        redisTemplate.delete("max:api:registry-apis");
        // registerApi adds the stored entries to the list it is given, so that list must be mutable.
        registerServer.registerApi("registry-apis",
                new ArrayList<>(Arrays.asList(api("/a", "GET", 1), api("/b", "GET", 1), api("/open", "GET", 1))));
        // The second call replaces /a GET's rule with null and adds /a POST. /b and /open from the
        // first call survive, because entries are matched by URL plus method.
        registerServer.registerApi("registry-apis",
                new ArrayList<>(Arrays.asList(api("/a", "GET", null), api("/a", "POST", 1))));
        assertEquals(Arrays.asList("/a GET null", "/a POST 1", "/b GET 1", "/open GET 1"), apis("registry-apis"));

        // Removal matches on URL and method alone: passing rule null still removes /open GET,
        // whose stored rule is 1.
        registerServer.unregisterApi("registry-apis", Arrays.asList(api("/open", "GET", null), api("/a", "POST", null)));
        assertEquals(Arrays.asList("/a GET null", "/b GET 1"), apis("registry-apis"));
    }

    @Test
    void registerAppReplacesByNameAndUnregisterAppRemoves() {
        AppDefinition app = new AppDefinition();
        app.setName("registry-app");
        app.setPrefix("/old");
        registerServer.registerApp(app);
        app.setPrefix("/new");
        // Registering the same name a second time leaves a single entry, holding the later prefix
        // /new.
        registerServer.registerApp(app);

        List<AppDefinition> apps = registerServer.apps();
        assertEquals(1, apps.stream().filter(a -> a.getName().equals("registry-app")).count());
        assertTrue(registerServer.appExist(apps, "registry-app"));
        assertEquals("/new", registerServer.app("registry-app").getPrefix());
        // Asking for several apps gives a key for each name, with an empty list rather than null
        // for an app that has no APIs.
        Map<String, List<ApiDefinition>> byApp =
                registerServer.apis(new HashSet<>(Arrays.asList("registry-app", "example")));
        assertEquals(new HashSet<>(Arrays.asList("registry-app", "example")), byApp.keySet());
        assertTrue(byApp.get("registry-app").isEmpty());

        // After removal, app returns null and appExist on a fresh apps list is false.
        registerServer.unregisterApp("registry-app");
        assertNull(registerServer.app("registry-app"));
        assertFalse(registerServer.appExist(registerServer.apps(), "registry-app"));
    }

    @Test
    void concurrentRegisterAndUnregisterLoseNothing() throws Exception {
        redisTemplate.delete("max:api:registry-race");
        List<Callable<Object>> calls = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // For each of 10 names, seeds an -old app and its API, then queues four tasks: register
        // the new app, remove the old app, add the new API and remove the old API.
        for (int i = 0; i < 10; i++) {
            String name = "race-" + i;
            names.add(name);
            AppDefinition old = new AppDefinition();
            old.setName(name + "-old");
            registerServer.registerApp(old);
            registerServer.registerApi("registry-race", new ArrayList<>(Arrays.asList(api("/" + name + "-old", "GET", 1))));
            AppDefinition app = new AppDefinition();
            app.setName(name);
            calls.add(Executors.callable(() -> registerServer.registerApp(app)));
            calls.add(Executors.callable(() -> registerServer.unregisterApp(name + "-old")));
            calls.add(Executors.callable(() -> registerServer.registerApi("registry-race",
                    new ArrayList<>(Arrays.asList(api("/" + name, "GET", 1))))));
            calls.add(Executors.callable(() -> registerServer.unregisterApi("registry-race",
                    Arrays.asList(api("/" + name + "-old", "GET", 1)))));
        }
        // Eight threads run the 40 tasks together, so updates to the shared app list and API key
        // overlap; a lost update would show up as a missing or leftover entry.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (Future<Object> call: pool.invokeAll(calls)) {
            // get rethrows any exception from a task, which fails the test.
            call.get();
        }
        pool.shutdown();

        // The -old apps also start with race-, so this list would include them if a removal were
        // lost; only the 10 new names must remain.
        assertEquals(names, registerServer.apps().stream().map(AppDefinition::getName)
                .filter(name -> name.startsWith("race-")).sorted().collect(Collectors.toList()));
        // The API key must end with exactly the 10 new entries and none of the -old ones.
        assertEquals(names.stream().map(name -> "/" + name + " GET 1").collect(Collectors.toList()),
                apis("registry-race").stream().sorted().collect(Collectors.toList()));
        // Removes the apps this test created; the -old apps were already removed by the tasks.
        names.forEach(registerServer::unregisterApp);
    }

    @Test
    void registeredUserIsFoundByTokenUntilUnregistered() {
        // registerUser creates and returns the token and sets the creation time; the user is then
        // stored under max:token: plus the token, with expiryTime as the key's time to live in
        // seconds.
        UserDefinition user = new UserDefinition();
        user.setExpiryTime(60L);
        String token = registerServer.registerUser(user);

        UserDefinition found = registerServer.user(token);
        assertEquals(token, found.getToken());
        assertNotNull(found.getCrateTime());
        // getExpire returns the seconds left, so a value between 1 and 60 shows that the 60-second
        // expiry was applied.
        long ttl = redisTemplate.getExpire("max:token:" + token);
        assertTrue(ttl > 0 && ttl <= 60, "ttl " + ttl);

        registerServer.unregisterUser(token);
        // Both an unregistered token and a token that never existed read as null.
        assertNull(registerServer.user(token));
        assertNull(registerServer.user("no-such-token"));
    }
}
