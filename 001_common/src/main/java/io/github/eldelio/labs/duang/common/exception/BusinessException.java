/*
 * Unchecked exception that carries a numeric code, a message and an optional domain object, built
 * either directly or from a Response's error. Its getters return these stored fields.
 */
package io.github.eldelio.labs.duang.common.exception;

import io.github.eldelio.labs.duang.common.model.Response;

import java.util.Objects;

public class BusinessException extends RuntimeException {

    private Number code;
    private String message;
    private Object domain;
    private Throwable cause;

    public BusinessException(Number code, String message) {
        super();
        this.code = code;
        this.message = message;
    }

    public BusinessException(Number code, String message, Object domain, Throwable cause) {
        super();
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    /**
     * If the response has no error, code, message and domain all stay null, so getMessage returns
     * null.
     */
    public BusinessException(Response<?> response) {
        io.github.eldelio.labs.duang.common.model.Error error = response.getError();
        if (Objects.nonNull(error)) {
            this.code = error.getCode();
            this.message = error.getMsg();
            this.domain = error.getDomain();
        }
    }

    public Number getCode() {
        return code;
    }

    /**
     * Returns this class's own field, not a detail message held by the superclass, which these
     * constructors never set.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public Object getDomain() {
        return domain;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    public BusinessException() {
        super();
    }

}
