/*
 * Spring Boot entry point of the example service that the tests boot; start-up registers it in
 * Redis.
 */
package com.dortavex.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例服务：引入本库后启动即注册到 Redis
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
