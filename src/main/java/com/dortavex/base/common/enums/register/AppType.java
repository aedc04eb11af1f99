package com.dortavex.base.common.enums.register;

/**
 * 应用类型
 */
public enum AppType {

    /**
     * 业务服务
     */
    Service(2);

    private final Integer code;

    AppType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The type with this code, or null for an unknown or null code.
     */
    public static AppType matchCode(Integer code) {
        for (AppType type: values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
