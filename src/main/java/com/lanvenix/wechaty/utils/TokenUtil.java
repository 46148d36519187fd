/*
 * Builds the request token that is sent with each gateway call, as a hex MD5 signature over the
 * request's key/value pairs followed by pk.
 */
package com.lanvenix.wechaty.utils;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.util.DigestUtils;

public class TokenUtil {

    /**
     * 按key升序拼接 key=value,以&连接,末尾加pk,取md5
     */
    public static String generateToken(String pk, Set<String> keys, Function<String, String> valueOf) {
        // The TreeSet orders keys by natural String order and merges duplicates, and valueOf is
        // applied once per key. With no keys, only pk is hashed.
        String joined = new TreeSet<>(keys).stream()
                .map(key -> key + "=" + valueOf.apply(key))
                .collect(Collectors.joining("&"));
        return DigestUtils.md5DigestAsHex((joined + pk).getBytes(StandardCharsets.UTF_8));
    }
}
