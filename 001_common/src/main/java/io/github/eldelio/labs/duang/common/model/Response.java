package io.github.eldelio.labs.duang.common.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of an answer: the data on success, the error otherwise.
 */
@Data
@NoArgsConstructor
public class Response<T> {

    private T data;

    private Error error;

    public static <T> Response<T> buildError(Error error) {
        Response<T> response = new Response<>();
        response.setError(error);
        return response;
    }

    public static <T> Response<T> buildError(Number code, String msg, Object domain) {
        return buildError(new Error(code, msg, domain));
    }

}
