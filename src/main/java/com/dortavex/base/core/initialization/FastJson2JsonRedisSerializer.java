/*
 * Converts Redis values to and from UTF-8 JSON with FastJson. serialize writes each object's class
 * name into the JSON. deserialize parses it back as the configured class, using one shared parser
 * config whose accept list includes classes under com.dortavex.base. Null values and empty byte
 * arrays map to each other.
 */
package com.dortavex.base.core.initialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * Redis 值序列化：FastJson JSON，写入类型名，读回时只接受本项目的类
 */
public class FastJson2JsonRedisSerializer<T> implements RedisSerializer<T> {

    private static final ParserConfig PARSER_CONFIG = new ParserConfig();

    static {
        PARSER_CONFIG.addAccept("com.dortavex.base.");
    }

    private final Class<T> clazz;

    public FastJson2JsonRedisSerializer(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public byte[] serialize(T t) {
        // A null value is stored as zero bytes, and deserialize turns zero bytes back into null.
        if (t == null) {
            return new byte[0];
        }
        return JSON.toJSONBytes(t, SerializerFeature.WriteClassName);
    }

    @Override
    public T deserialize(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Bytes are decoded as UTF-8, which matches what toJSONBytes writes.
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), clazz, PARSER_CONFIG);
    }
}
