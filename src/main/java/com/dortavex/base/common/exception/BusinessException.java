/*
 * Unchecked exception carrying a numeric code and a message; the message is also passed on as the
 * exception's own message.
 */
package com.dortavex.base.common.exception;

import lombok.Getter;

/**
 * 业务异常
 */
@Getter
public class BusinessException extends RuntimeException {

    private final Integer code;

    private final String msg;

    public BusinessException(Integer code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}
