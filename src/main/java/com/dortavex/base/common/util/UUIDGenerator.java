/*
 * Makes random 32-character hexadecimal identifiers by removing the four hyphens from a UUID
 * string.
 */
package com.dortavex.base.common.util;

import java.util.UUID;

public class UUIDGenerator {

    /**
     * 生成不含连字符的随机UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
