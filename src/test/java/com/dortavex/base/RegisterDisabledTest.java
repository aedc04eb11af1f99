/*
 * Starts the example app with register-enable and swagger-enable both false. It checks that the
 * app is still registered, holding only the /open GET entry, and that /v3/api-docs is not served.
 */
package com.dortavex.base;

import com.dortavex.base.common.entity.register.ApiDefinition;
import com.dortavex.base.core.register.RegisterServer;
import com.dortavex.example.ExampleApplication;

import io.lettuce.core.RedisClient;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(classes = ExampleApplication.class, properties = {"spring.application.name=example-disabled",
        "max.core.register-enable=false", "max.core.swagger-enable=false"})
@AutoConfigureMockMvc
class RegisterDisabledTest {

    private static final String APP = "example-disabled";

    @Autowired
    private RegisterServer registerServer;

    @Autowired
    private MockMvc mockMvc;

    @BeforeAll
    static void cleanBeforeStart() {
        RedisClient client = RedisClient.create("redis://127.0.0.1:6379");
        // Removes this app's stored APIs so that the size check sees only what this start writes.
        client.connect().sync().del("max:api:" + APP);
        client.shutdown();
    }

    @Test
    void registersAppAndConfiguredApisOnly() {
        assertNotNull(registerServer.app(APP));
        List<ApiDefinition> apis = registerServer.apis(APP);
        // UserController's Permission mappings are absent, so with the flag off its scanned
        // endpoints are not stored, while the app and /open are.
        assertEquals(1, apis.size());
        assertEquals("/open GET", apis.get(0).getUrl() + " " + apis.get(0).getMethod());
    }

    @Test
    void turnsOpenApiDocsOff() throws Exception {
        // With swagger-enable false the docs path is not mapped, so the request gets 404.
        mockMvc.perform(get("/v3/api-docs")).andExpect(status().isNotFound());
    }
}
