package com.dortavex.base.common.enums.register;

/**
 * 权限等级类型
 */
public enum PermissionRule {

    /**
     * 登录后可访问
     */
    Login(1);

    private final Integer code;

    PermissionRule(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The rule with this code, or null for an unknown or null code.
     */
    public static PermissionRule matchCode(Integer code) {
        for (PermissionRule rule: values()) {
            if (rule.code.equals(code)) {
                return rule;
            }
        }
        return null;
    }
}
