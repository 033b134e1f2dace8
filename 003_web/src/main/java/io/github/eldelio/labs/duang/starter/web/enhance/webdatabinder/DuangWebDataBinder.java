/*
 * A controller advice whose binder hook runs as each data binder is set up. It merges the binder's
 * current disallowed-field patterns with four fixed class-access patterns, so request parameters
 * that match them are not bound.
 */
package io.github.eldelio.labs.duang.starter.web.enhance.webdatabinder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Adds class-access patterns to the disallowed fields of every data binder.
 */
@Order
@RestControllerAdvice
public class DuangWebDataBinder {

    private static final Logger log = LoggerFactory.getLogger(DuangWebDataBinder.class);

    public static final String BEAN_NAME = "duangWebDataBinder";

    /**
     * These patterns block class or Class at the start of a property path or inside a nested one.
     */
    private static final String[] DEFAULT_DIS_ALLOWED_FIELDS = {"class.*", "Class.*", "*.class.*",
            "*.Class.*"};

    public DuangWebDataBinder() {
        log.info("[duang][starter][web] setDisallowedFields success");
    }

    @InitBinder
    public void setDisallowedFields(WebDataBinder dataBinder) {
        String[] fields = dataBinder.getDisallowedFields();
        // A null list from the binder is treated as empty. The set removes duplicates, so an
        // existing {"id", "class.*"} becomes five distinct patterns in no fixed order.
        Set<String> disallowedFields = new HashSet<>(fields != null ? Arrays.asList(fields) : Collections.emptySet());
        disallowedFields.addAll(Arrays.asList(DEFAULT_DIS_ALLOWED_FIELDS));
        dataBinder.setDisallowedFields(disallowedFields.toArray(new String[]{}));
    }

}
