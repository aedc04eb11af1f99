/*
 * Boots the example application as example-test against a local Redis and checks what start-up
 * produces. It checks that the app and its APIs are registered and that one update message is
 * published. It also checks FastJson Result bodies, that a BusinessException becomes a failed
 * Result, and that OpenAPI docs are served. The static BeforeAll hook runs before the Spring
 * context is created, so the cleanup and the subscription are in place before registration
 * happens.
 */
package com.dortavex.base;

import com.dortavex.base.common.entity.register.AppDefinition;
import com.dortavex.base.core.register.RegisterServer;
import com.dortavex.example.ExampleApplication;

import io.lettuce.core.RedisClient;
import io.lettuce.core.pubsub.RedisPubSubAdapter;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The example service as a service runs it: registration at start, JSON responses, errors and docs.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = "spring.application.name=example-test")
@AutoConfigureMockMvc
class ExampleApplicationTest {

    private static final String APP = "example-test";

    /**
     * Static so that the pub/sub listener thread and the test methods share one queue of received
     * messages.
     */
    private static final BlockingQueue<String> updates = new LinkedBlockingQueue<>();

    private static RedisClient client;

    @Autowired
    private RegisterServer registerServer;

    @Autowired
    private MockMvc mockMvc;

    @BeforeAll
    static void listenBeforeStart() {
        client = RedisClient.create("redis://127.0.0.1:6379");
        // Deletes this app's stored APIs, because registration merges with what is already stored;
        // without it, leftovers from earlier runs would break the exact list checked below.
        client.connect().sync().del("max:api:" + APP);
        StatefulRedisPubSubConnection<String, String> pubSub = client.connectPubSub();
        pubSub.addListener(new RedisPubSubAdapter<String, String>() {
            @Override
            public void message(String channel, String message) {
                updates.add(message);
            }
        });
        // Subscribing before the context loads lets the queue catch the message published when the
        // app registers at start.
        pubSub.sync().subscribe("max:app:update");
    }

    @AfterAll
    static void close() {
        client.shutdown();
    }

    @Test
    void registersAppAndPermissionApisAtStart() throws Exception {
        AppDefinition app = registerServer.app(APP);
        // Prefix and docs path are both a slash plus the app name, prefix level is 1, and type 2
        // is AppType.Service.
        assertEquals("/example-test /example-test 1 2",
                app.getPrefix() + " " + app.getSwaggerPath() + " " + app.getPrefixLevel() + " " + app.getType());
        List<String> apis = registerServer.apis(APP).stream()
                .map(api -> api.getUrl() + " " + api.getMethod() + " " + api.getRule() + " " + api.getTimeFilter())
                .sorted().collect(Collectors.toList());
        // In the sorted list, /open carries no rule or time filter. UserController's two
        // Permission mappings get rule 1 (Login) and filter 1 (AllDay), and the {id} path variable
        // is stored as *.
        assertEquals(Arrays.asList("/open GET null null", "/user POST 1 1", "/user/* GET 1 1"), apis);
        // The published message is the app name as a JSON string, so it arrives in quotes; poll
        // waits up to 10 seconds and returns null on timeout, which fails the comparison.
        assertEquals("\"" + APP + "\"", updates.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void rendersResultWithFastJsonAndReadsUserId() throws Exception {
        // me() returns getUserId(), and the assertion shows that this value comes from the userId
        // request attribute.
        String body = mockMvc.perform(get("/user/me").requestAttr("userId", "u1"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // FastJson writes the fields in alphabetical order; renderSuccess supplies code 1 and the
        // default message.
        assertEquals("{\"code\":1,\"msg\":\"操作成功\",\"obj\":\"u1\",\"success\":true}", body);
    }

    @Test
    void businessExceptionBecomesResult() throws Exception {
        // The exception is handled into a Result body, so the HTTP status stays 200.
        String body = mockMvc.perform(get("/user/fail"))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // There is no msg key: the exception's message lands in obj and msg stays null, and
        // FastJson omits null fields.
        assertEquals("{\"code\":7,\"obj\":\"bad\",\"success\":false}", body);
    }

    @Test
    void servesOpenApiDocs() throws Exception {
        // The docs title is the application name, and the /user/{id} operation lists a parameter
        // named token and a parameter located in the header.
        mockMvc.perform(get("/v3/api-docs"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.info.title").value(APP))
                .andExpect(jsonPath("$.paths['/user/{id}'].get.parameters[*].name").value(hasItem("token")))
                .andExpect(jsonPath("$.paths['/user/{id}'].get.parameters[*].in").value(hasItem("header")));
    }
}
