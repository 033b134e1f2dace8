package io.github.eldelio.labs.duang.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error carried by a Response: a numeric code, a message and an optional domain with details.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Error {

    private Number code;

    private String msg;

    private Object domain;

}
