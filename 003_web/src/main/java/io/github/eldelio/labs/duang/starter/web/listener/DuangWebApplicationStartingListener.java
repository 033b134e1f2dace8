/*
 * Reacts to Spring Boot startup events. Once the environment is prepared, it sets the application
 * name and adds fallback web settings that disable static resource mappings and make unmatched
 * requests throw.
 */
package io.github.eldelio.labs.duang.starter.web.listener;

import com.google.common.collect.Maps;

import io.github.eldelio.labs.duang.starter.common.DuangContextUtils;

import java.util.Map;

import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

public class DuangWebApplicationStartingListener implements ApplicationListener<ApplicationEvent> {

    private static final String DUANG_WEB_PROPERTY_SOURCE_NAME = "duangWebDefaultProperties";

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // The listener receives every ApplicationEvent, so dispatch is by runtime type, and any
        // other event is ignored.
        if (event instanceof ApplicationStartingEvent) {
            onApplicationStarting((ApplicationStartingEvent) event);
        } else if (event instanceof ApplicationEnvironmentPreparedEvent) {
            onApplicationEnvironmentPreparedEvent((ApplicationEnvironmentPreparedEvent) event);
        }
    }

    private void onApplicationStarting(ApplicationStartingEvent event) {
    }


    private void onApplicationEnvironmentPreparedEvent(ApplicationEnvironmentPreparedEvent event) {

        ConfigurableEnvironment environment = event.getEnvironment();

        // System properties rank above application config files, so this name replaces any
        // spring.application.name set there.
        environment.getSystemProperties().put("spring.application.name", DuangContextUtils.getAppName());


        Map<String, Object> properties = Maps.newHashMap();

        // Together these settings turn a request with no matching handler into an exception
        // instead of a static-resource lookup, so an exception handler can process it.
        properties.put("spring.web.resources.add-mappings", Boolean.FALSE);
        properties.put("spring.mvc.throw-exception-if-no-handler-found", Boolean.TRUE);

        PropertySource<?> propertySource = new MapPropertySource(DUANG_WEB_PROPERTY_SOURCE_NAME, properties);
        // addLast gives the lowest precedence, so user configuration of the same keys overrides
        // these defaults.
        environment.getPropertySources().addLast(propertySource);
    }

}
