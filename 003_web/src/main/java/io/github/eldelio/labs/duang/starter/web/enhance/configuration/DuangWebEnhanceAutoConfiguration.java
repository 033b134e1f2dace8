/*
 * Auto-configuration that binds the enhance properties and adds two optional web beans, each
 * behind its own switch, unless duang.web.enhance.enabled is set to false. It is ordered ahead of
 * Spring Boot's error MVC auto-configuration.
 */
package io.github.eldelio.labs.duang.starter.web.enhance.configuration;

import io.github.eldelio.labs.duang.starter.web.enhance.adapter.DuangWebMvcConfigurerAdapter;
import io.github.eldelio.labs.duang.starter.web.enhance.properties.DuangEnhanceProperties;
import io.github.eldelio.labs.duang.starter.web.enhance.webdatabinder.DuangWebDataBinder;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <p>描述: Web startup configuration. </p>
 */
@Configuration
@ConditionalOnProperty(name = "duang.web.enhance.enabled", matchIfMissing = true)
@AutoConfigureBefore(ErrorMvcAutoConfiguration.class)
@EnableConfigurationProperties({DuangEnhanceProperties.class})
public class DuangWebEnhanceAutoConfiguration {


    // This bean is created when the web-data-binder switch is absent or set to any value but
    // false. The bean is a controller advice, so registering it is what turns on its binder hook.
    @Bean(DuangWebDataBinder.BEAN_NAME)
    @ConditionalOnProperty(name = "duang.web.enhance.web-data-binder.enabled",
            matchIfMissing = true)
    public DuangWebDataBinder duangWebDataBinder() {
        return new DuangWebDataBinder();
    }

    // The same switch rule applies to the favicon mapping. Spring MVC picks up this
    // WebMvcConfigurer bean and calls its resource-handler method.
    @Bean(DuangWebMvcConfigurerAdapter.BEAN_NAME)
    @ConditionalOnProperty(name = "duang.web.enhance.favicon.enabled",
            matchIfMissing = true)
    public DuangWebMvcConfigurerAdapter duangWebMvcConfigurerAdapter() {
        return new DuangWebMvcConfigurerAdapter();
    }

}
