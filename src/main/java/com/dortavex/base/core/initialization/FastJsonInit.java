/*
 * Builds a FastJson HTTP message converter so that JSON responses are written by FastJson.
 */
package com.dortavex.base.core.initialization;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.util.Collections;

import org.springframework.http.MediaType;

public class FastJsonInit {

    /**
     * JSON 响应使用 FastJson 输出
     */
    public static FastJsonHttpMessageConverter converter() {
        FastJsonHttpMessageConverter converter = new FastJsonHttpMessageConverter();
        // Only application/json is claimed, so other media types are left to other converters.
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
        return converter;
    }
}
