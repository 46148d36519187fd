/*
 * Mini-program message payload, adding app id, description, title, page path, cover address and
 * original id to the base ids. Null fields are left out when sent.
 */
package com.lanvenix.wechaty.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
public class MiniProgramPayload extends AbstractMessagePayload {

    /**
     * 小程序id
     */
    private String appid;

    /**
     * 描述
     */
    private String description;

    /**
     * 标题
     */
    private String title;

    /**
     * 小程序地址
     */
    private String pagePath;

    /**
     * 封面地址
     */
    private String thumbUrl;

    /**
     * 原始id: gh_xxxxxxxxxx
     */
    private String username;
}
