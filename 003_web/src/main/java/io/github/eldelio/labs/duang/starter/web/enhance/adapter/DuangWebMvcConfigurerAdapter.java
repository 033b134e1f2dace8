/*
 * Registers a static resource mapping so that requests for favicon.ico are answered from one
 * classpath file, once this class is a bean in a Spring MVC context.
 */
package io.github.eldelio.labs.duang.starter.web.enhance.adapter;

import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Serves favicon.ico from the classpath public folder.
 */
public class DuangWebMvcConfigurerAdapter implements WebMvcConfigurer {

    public static final String BEAN_NAME = "duangWebMvcConfigurerAdapter";

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler(
                "favicon.ico").addResourceLocations("classpath:/public/favicon.ico");
    }
}
