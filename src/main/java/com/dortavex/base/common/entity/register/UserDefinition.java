/*
 * A logged-in user's token, when it was created, and how many seconds it stays valid.
 */
package com.dortavex.base.common.entity.register;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 登录用户定义
 */
@Data
public class UserDefinition {

    private String token;

    private LocalDateTime crateTime;

    /**
     * 有效时长（秒）
     */
    private Long expiryTime;
}
