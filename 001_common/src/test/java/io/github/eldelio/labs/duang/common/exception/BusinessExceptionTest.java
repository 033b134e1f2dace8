/*
 * Checks that a BusinessException built from a Response takes the Response error's code, message
 * and domain. It also checks that a Response without an error gives nulls instead of failing.
 */
package io.github.eldelio.labs.duang.common.exception;

import io.github.eldelio.labs.duang.common.model.Response;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class BusinessExceptionTest {

    @Test
    void takesCodeMessageAndDomainFromTheResponseError() {
        BusinessException ex = new BusinessException(Response.buildError(
                CommonErrorCode.NOT_FOUND.getCode(), "no such user", Map.of("id", 7)));

        assertThat(ex.getCode()).isEqualTo(404);
        assertThat(ex.getMessage()).isEqualTo("no such user");
        assertThat(ex.getDomain()).isEqualTo(Map.of("id", 7));
    }

    @Test
    void leavesAllNullWhenTheResponseHasNoError() {
        // A fresh Response has a null error, so this case covers the null path.
        BusinessException ex = new BusinessException(new Response<>());

        assertThat(ex.getCode()).isNull();
        assertThat(ex.getMessage()).isNull();
        assertThat(ex.getDomain()).isNull();
    }
}
