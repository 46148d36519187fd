/*
 * Binds the wechaty.* settings: gateway address, pk and a request timeout that is 5000 ms unless
 * configured.
 */
package com.lanvenix.wechaty.properties;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Getter
@Setter
@ConfigurationProperties(prefix = "wechaty")
public class WechatyProperties {

    /**
     * wechaty服务地址
     */
    private String url;

    /**
     * 签名密钥
     */
    private String pk;

    /**
     * 超时时间(毫秒)
     */
    private int timeout = 5000;
}
