/*
 * Exposes PUT and GET on /values/{key}, which write and read plain strings through the
 * StringRedisTemplate bean named cacheStrings. Reading a key that holds no value answers with a
 * BusinessException carrying code 404 and the key as its domain.
 */
package io.github.eldelio.labs.duang.example;

import io.github.eldelio.labs.duang.common.exception.BusinessException;
import io.github.eldelio.labs.duang.common.exception.CommonErrorCode;

import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stores plain strings through the "cache" entry's StringRedisTemplate (Redis database 2).
 */
@RestController
@Validated
public class ValueController {

    private final StringRedisTemplate cacheStrings;

    /**
     * The qualifier selects the bean by name, since the Redis starter can register several
     * StringRedisTemplates.
     */
    public ValueController(@Qualifier("cacheStrings") StringRedisTemplate cacheStrings) {
        this.cacheStrings = cacheStrings;
    }

    @PutMapping("/values/{key}")
    public String put(@PathVariable String key, @RequestParam @NotBlank String value) {
        cacheStrings.opsForValue().set(key, value);
        return value;
    }

    @GetMapping("/values/{key}")
    public String get(@PathVariable String key) {
        String value = cacheStrings.opsForValue().get(key);
        // Redis returns null for a key that was never set or has expired.
        if (value == null) {
            // The requested key becomes the error's domain, so the client sees which key missed.
            throw new BusinessException(CommonErrorCode.NOT_FOUND.getCode(), "no value for key", key, null);
        }
        return value;
    }
}
