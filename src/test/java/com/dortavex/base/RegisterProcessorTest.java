/*
 * Feeds two controllers to a RegisterProcessor by hand, one of them wrapped in a class-based
 * proxy, and checks the URL and method pairs published for a fresh app name. The expected list
 * shows how mappings become entries. Class and method paths are joined with slashes normalised,
 * and a method path of / yields just the class path. A path variable becomes *, a mapping with no
 * method becomes GET, and of several listed methods only the first is kept. Handlers without
 * Permission are skipped.
 */
package com.dortavex.base;

import com.dortavex.base.core.annotation.Permission;
import com.dortavex.base.core.properties.CoreProperties;
import com.dortavex.base.core.register.RegisterProcessor;
import com.dortavex.base.core.register.RegisterServer;
import com.dortavex.example.ExampleApplication;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class RegisterProcessorTest {

    /**
     * Covers class paths with and without slashes, two class paths, a mapping with two methods,
     * stacked mapping annotations, and one handler without Permission.
     */
    @RestController
    @RequestMapping({"shop/", "/mall"})
    public static class ShopController {

        @Permission
        @RequestMapping("/item/{id}/price")
        public void price() {
        }

        @Permission
        @RequestMapping(value = "stock", method = {RequestMethod.PUT, RequestMethod.GET})
        public void stock() {
        }

        @Permission
        @GetMapping({"/", "list"})
        @PostMapping
        public void list() {
        }

        @GetMapping("/open")
        public void open() {
        }
    }

    @RestController
    @RequestMapping(path = "cart")
    public static class CartController {

        @Permission
        @PostMapping(path = "/add")
        public void add() {
        }
    }

    @Autowired
    private RegisterServer registerServer;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Test
    void scansPermissionMappingsOfProxiedController() {
        redisTemplate.delete("max:api:registry-rules");
        // A fresh properties object whose app name keeps this test's entries apart from those of
        // the running example app.
        CoreProperties properties = new CoreProperties();
        properties.setAppName("registry-rules");
        RegisterProcessor processor = new RegisterProcessor(registerServer, properties);
        ProxyFactory proxyFactory = new ProxyFactory(new ShopController());
        proxyFactory.setProxyTargetClass(true);
        // Passing a CGLIB proxy checks that the Permission methods of the ShopController behind it
        // are still found.
        processor.postProcessAfterInitialization(proxyFactory.getProxy(), "shopController");
        processor.postProcessAfterInitialization(new CartController(), "cartController");
        // Called after both beans are processed; it writes what they collected under
        // registry-rules.
        processor.publishApis();

        assertEquals(Arrays.asList("/cart/add POST", "/mall GET", "/mall POST", "/mall/item/*/price GET", "/mall/list GET",
                        "/mall/stock PUT", "/shop GET", "/shop POST", "/shop/item/*/price GET", "/shop/list GET",
                        "/shop/stock PUT"),
                registerServer.apis("registry-rules").stream()
                        .map(api -> api.getUrl() + " " + api.getMethod()).sorted().collect(Collectors.toList()));
        registerServer.unregisterApp("registry-rules");
    }
}
