/*
 * Unless duang.web.exception.handler.enabled is set to false, binds the exception-handler
 * properties and registers the default handler bean with them, so every handler method reads the
 * same settings.
 */
package io.github.eldelio.labs.duang.starter.web.exception.configuration;

import io.github.eldelio.labs.duang.starter.web.exception.handlers.DefaultExceptionHandler;
import io.github.eldelio.labs.duang.starter.web.exception.properties.DuangWebExceptionHandlerProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Web exception handler auto configuration.
 */
@Configuration
@ConditionalOnProperty(name = "duang.web.exception.handler.enabled",
        matchIfMissing = true)
@EnableConfigurationProperties({DuangWebExceptionHandlerProperties.class})
public class DuangWebExceptionHandlerAutoConfiguration {

    // The properties bean enabled above is injected here and kept by the handler for its logging
    // switch.
    @Bean(DefaultExceptionHandler.BEAN_NAME)
    public DefaultExceptionHandler defaultExceptionHandler(DuangWebExceptionHandlerProperties
                                                                   duangWebExceptionHandlerProperties) {
        return new DefaultExceptionHandler(duangWebExceptionHandlerProperties);
    }

}
