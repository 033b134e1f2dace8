/*
 * Turns exceptions that escape controllers into Response error bodies. Spring chooses the handler
 * whose declared type is closest to the thrown exception, so the Throwable handler only receives
 * what the validation, routing and business handlers do not take. Each method first checks the
 * shared properties' logging switch. It then builds an error from CommonErrorCode or from the
 * exception itself, and attaches a field map where the cause has detail.
 */
package io.github.eldelio.labs.duang.starter.web.exception.handlers;

import io.github.eldelio.labs.duang.common.exception.BusinessException;
import io.github.eldelio.labs.duang.common.exception.CommonErrorCode;
import io.github.eldelio.labs.duang.common.model.Response;
import io.github.eldelio.labs.duang.starter.web.exception.properties.DuangWebExceptionHandlerProperties;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * <p>描述: 默认异常拦截器. </p>
 */
@RestControllerAdvice
@ResponseBody
public class DefaultExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(DefaultExceptionHandler.class);


    public static final String BEAN_NAME = "duangWebExceptionHandler";

    private final DuangWebExceptionHandlerProperties duangWebExceptionHandlerProperties;

    public DefaultExceptionHandler(DuangWebExceptionHandlerProperties duangWebExceptionHandlerProperties) {
        this.duangWebExceptionHandlerProperties = duangWebExceptionHandlerProperties;
    }

    /**
     * This is the catch-all handler. The response carries only the internal-server-error code and
     * never the exception text. The stack trace reaches only the log, and only when logging is on.
     */
    @ExceptionHandler({Throwable.class})
    public Response<?> handleThrowable(Throwable ex) {
        if (duangWebExceptionHandlerProperties.isLogException()) {
            log.error("[duang][starter][web] handleThrowable wrap the exception in response", ex);
        }
        return Response.buildError(CommonErrorCode.buildError
                (CommonErrorCode.INTERNAL_SERVER_ERROR));
    }

    @ExceptionHandler({BindException.class, MethodArgumentNotValidException.class, ConstraintViolationException.class})
    public Response<?> handleJsr303Exception(Exception ex) {
        if (duangWebExceptionHandlerProperties.isLogException()) {
            log.error("[duang][starter][web] handleJsr303Exception wrap the exception in response", ex);
        }
        // Maps each field or path to its message. A later error for the same key overwrites an
        // earlier one, so one message per field survives.
        Map<String, String> errors = new HashMap<>(16);
        // This type is tested before BindException, so an exception that is an instance of both
        // takes this branch.
        if (ex instanceof MethodArgumentNotValidException) {
            for (FieldError fieldError : ((MethodArgumentNotValidException) ex).getBindingResult().getFieldErrors()) {
                errors.put(fieldError.getField(), fieldError.getDefaultMessage());
            }
        } else if (ex instanceof BindException) {
            for (FieldError fieldError : ((BindException) ex).getBindingResult().getFieldErrors()) {
                errors.put(fieldError.getField(), fieldError.getDefaultMessage());
            }
        } else if (ex instanceof ConstraintViolationException) {
            // Method-level validation has no binding result, so the key is the violation's
            // property path rendered as text.
            for (ConstraintViolation<?> cv : ((ConstraintViolationException) ex).getConstraintViolations()) {
                errors.put(cv.getPropertyPath().toString(), cv.getMessage());
            }
        }
        return Response.buildError(
                CommonErrorCode.ILLEGAL_PARAM.getCode(),
                CommonErrorCode.ILLEGAL_PARAM.getMessage(),
                errors);
    }

    /**
     * Handles routing failures: an unknown path, a wrong HTTP method or an unsupported content
     * type. Each is mapped to its own error code, with the request URL and a detail message in the
     * domain map.
     */
    @ExceptionHandler({NoHandlerFoundException.class,
            HttpRequestMethodNotSupportedException.class, HttpMediaTypeNotSupportedException.class})
    public Response<?> handleSpringWebException(Exception ex, HttpServletRequest request) {
        if (duangWebExceptionHandlerProperties.isLogException()) {
            log.error("[duang][starter][web] handleSpringWebException wrap the exception in response", ex);
        }
        String detailMsg = "";
        Map<String, String> errors = new HashMap<>(16);
        // The full request URL is recorded in every case. For example, a GET to a missing path
        // yields the url plus a detail that names that path in brackets.
        errors.put("url", request.getRequestURL().toString());
        io.github.eldelio.labs.duang.common.model.Error error;
        if (ex instanceof NoHandlerFoundException) {
            error = CommonErrorCode.buildError(CommonErrorCode.NOT_FOUND);
            detailMsg = "请求地址不存在[" + ((NoHandlerFoundException) ex).getRequestURL() + "]";
        } else if (ex instanceof HttpRequestMethodNotSupportedException) {
            error = CommonErrorCode.buildError(CommonErrorCode.METHOD_NOT_ALLOWED);
            detailMsg = "请求方法不支持[" + ((HttpRequestMethodNotSupportedException) ex).getMethod() + "]";
        } else if (ex instanceof HttpMediaTypeNotSupportedException) {
            error = CommonErrorCode.buildError(CommonErrorCode.UNSUPPORTED_MEDIA_TYPE);
            // An unparsable Content-Type header leaves the content type null, shown as [null].
            detailMsg = "请求 MIME 类型不支持[" + ((HttpMediaTypeNotSupportedException) ex).
                    getContentType() + "]";
        } else {
            // Any other type falls back to a bad-request error, and detail keeps its initial
            // value.
            error = CommonErrorCode.buildError(CommonErrorCode.BAD_REQUEST);
        }
        errors.put("detail", detailMsg);
        // The map is set as the error's domain just before wrapping, so url and detail travel with
        // the response.
        error.setDomain(errors);
        return Response.buildError(error);
    }

    /**
     * Business failures keep their own code, message and domain. When logging is on, they log at
     * warn rather than error.
     */
    @ExceptionHandler({BusinessException.class})
    public Response<?> handleBusinessException(BusinessException ex) {
        // 记录错误日志
        if (duangWebExceptionHandlerProperties.isLogException()) {
            log.warn("[duang][starter][web] handleBusinessException wrap the exception in response", ex);
        }
        return Response.buildError(ex.getCode(), ex.getMessage(), ex.getDomain());
    }
}
