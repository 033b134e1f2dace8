/*
 * Binds settings under the duang.web.exception.handler prefix to two flags, an on/off switch and
 * whether to log exceptions, both true unless configured otherwise.
 */
package io.github.eldelio.labs.duang.starter.web.exception.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 自定义异常返回
 *
 */
@ConfigurationProperties(prefix = DuangWebExceptionHandlerProperties.PREFIX)
@Data
public class DuangWebExceptionHandlerProperties {

    /**
     * Package-private, so only classes in this package can read the prefix constant.
     */
    static final String PREFIX = "duang.web.exception.handler";

    /**
     * 默认启用
     */
    private boolean enabled = true;

    /**
     * 默认打印异常
     */
    private boolean logException = true;

}
