/*
 * Builds the shared beans for a service from one set of properties bound under max.core: API docs,
 * a fastjson HTTP converter, a Redis template and a registration chain. Spring resolves the chain
 * through method parameters, so the register server is created before the processor and the
 * processor before the runner.
 */
package com.dortavex.base.core.config;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.dortavex.base.core.exception.GlobalExceptionHandler;
import com.dortavex.base.core.initialization.FastJson2JsonRedisSerializer;
import com.dortavex.base.core.initialization.FastJsonInit;
import com.dortavex.base.core.initialization.SwaggerInit;
import com.dortavex.base.core.properties.CoreProperties;
import com.dortavex.base.core.register.ApplicationRunnerImpl;
import com.dortavex.base.core.register.RedisRegisterServer;
import com.dortavex.base.core.register.RegisterProcessor;
import com.dortavex.base.core.register.RegisterServer;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import springfox.documentation.oas.annotations.EnableOpenApi;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * 核心配置类
 */
@Configuration
@EnableOpenApi
@Import(GlobalExceptionHandler.class)
@PropertySource("classpath:/bootstrap.properties")
public class CoreAutoConfiguration {

    /**
     * Keys under max.core, such as max.core.swagger-enable, are bound onto the fresh instance
     * after this method returns it.
     */
    @Bean
    @ConfigurationProperties(prefix = "max.core")
    public CoreProperties coreProperties() {
        return new CoreProperties();
    }

    /***********************************swagger************************************/
    @Bean
    public Docket docket(CoreProperties coreProperties) {
        return SwaggerInit.docket(coreProperties);
    }

    /**********************************fastjson*************************************/
    @Bean
    public FastJsonHttpMessageConverter fastJsonHttpMessageConverter() {
        return FastJsonInit.converter();
    }

    /*********************************redis*********************************/
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        // Keys are written as plain strings and values go through the fastjson serializer, so
        // stored objects are JSON rather than Java-serialized bytes.
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new FastJson2JsonRedisSerializer<>(Object.class));
        // Finishes initialization so the template is usable once returned; the serializers must be
        // set before this call.
        template.afterPropertiesSet();
        return template;
    }

    /*******************************注册*************************************/
    @Bean
    public RegisterServer registerServer() {
        return new RedisRegisterServer();
    }

    @Bean
    public RegisterProcessor registerProcessor(RegisterServer registerServer, CoreProperties coreProperties) {
        // The processor shares the same CoreProperties instance that the docket bean receives.
        return new RegisterProcessor(registerServer,coreProperties);
    }

    @Bean
    public ApplicationRunnerImpl applicationRunner(RegisterProcessor registerProcessor){
        // Last link of the chain: the runner gets only the processor, never the server directly.
        return new ApplicationRunnerImpl(registerProcessor);
    }
}
