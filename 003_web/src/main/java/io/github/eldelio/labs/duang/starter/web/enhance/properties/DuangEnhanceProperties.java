/*
 * Holds the typed settings under the duang.web.enhance prefix. The nested objects map to the
 * web-data-binder.enabled and favicon.enabled keys, which the auto-configuration's conditions also
 * read.
 */
package io.github.eldelio.labs.duang.starter.web.enhance.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(DuangEnhanceProperties.PREFIX)
@Data
public class DuangEnhanceProperties {
    /**配置前缀*/
    static final String PREFIX = "duang.web.enhance";

    /**
     * Every switch defaults to true, matching the conditions that treat a missing key as on.
     */
    private boolean enabled = true;

    private WebDataBinder webDataBinder = new WebDataBinder();

    private Favicon favicon = new Favicon();


    @Data
    public static class WebDataBinder {

        private boolean enabled = true;

    }

    @Data
    public static class Favicon {

        private boolean enabled = true;
    }

}
