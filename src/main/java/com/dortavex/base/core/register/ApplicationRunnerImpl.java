/*
 * Runs once after the Spring Boot application has started, publishing the API definitions that
 * RegisterProcessor collected during bean initialization and then logging a startup line.
 */
package com.dortavex.base.core.register;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;

/**
 * @Description 启动器
 */
public class ApplicationRunnerImpl implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(ApplicationRunnerImpl.class);

    private RegisterProcessor registerProcessor;

    public ApplicationRunnerImpl(RegisterProcessor processor) {
        this.registerProcessor = processor;
    }

    @Override
    public void run(ApplicationArguments args) {
        // Runs only after the context has refreshed, so every controller bean has already been
        // scanned into the processor's list.
        registerProcessor.publishApis();
        log.info("Max Started!");
    }
}
