/*
 * Turns any BusinessException escaping a controller into a Result body.
 */
package com.dortavex.base.core.exception;

import com.dortavex.base.common.entity.web.Result;
import com.dortavex.base.common.exception.BusinessException;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常处理器
 * @see com.dortavex.base.common.exception 异常类
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    /**
     * 处理业务异常
     */
    @ExceptionHandler(BusinessException.class)
    public Result businessError(BusinessException e) {
        // The exception's code becomes the result code and its message is carried in obj, sent
        // with the default response status.
        return new Result().setCode(e.getCode()).setObj(e.getMsg());
    }

}
