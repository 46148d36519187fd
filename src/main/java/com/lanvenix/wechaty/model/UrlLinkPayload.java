/*
 * Link card payload: description, cover address, title and target url, added to the base recipient
 * and group ids.
 */
package com.lanvenix.wechaty.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
public class UrlLinkPayload extends AbstractMessagePayload {

    /**
     * 描述
     */
    private String description;

    /**
     * 封面地址
     */
    private String thumbnailUrl;

    /**
     * 标题
     */
    private String title;

    /**
     * 标题连接
     */
    private String url;
}
