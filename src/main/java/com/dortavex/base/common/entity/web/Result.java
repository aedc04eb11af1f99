/*
 * Response body with a success flag, code, message and payload; setters return the instance so
 * calls chain.
 */
package com.dortavex.base.common.entity.web;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 响应结果
 */
@Data
@Accessors(chain = true)
public class Result {

    private boolean success;

    private Integer code;

    private String msg;

    private Object obj;
}
