package io.github.eldelio.labs.duang.common.exception;

import io.github.eldelio.labs.duang.common.intf.EnumNumber;
import io.github.eldelio.labs.duang.common.model.Error;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Codes named after HTTP statuses carry those status numbers; ILLEGAL_PARAM has its own.
 */
@Getter
@AllArgsConstructor
public enum CommonErrorCode implements EnumNumber {

    BAD_REQUEST(400, "bad request"),
    ILLEGAL_PARAM(1001, "illegal parameter"),
    NOT_FOUND(404, "not found"),
    METHOD_NOT_ALLOWED(405, "method not allowed"),
    UNSUPPORTED_MEDIA_TYPE(415, "unsupported media type"),
    INTERNAL_SERVER_ERROR(500, "internal server error");

    private final Integer code;

    private final String message;

    /**
     * A new Error on every call, so the caller may set its domain.
     */
    public static Error buildError(EnumNumber errorCode) {
        return new Error(errorCode.getCode(), errorCode.getMessage(), null);
    }

}
