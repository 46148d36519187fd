/*
 * Text message payload, used by the service for both plain sends and mentions.
 */
package com.lanvenix.wechaty.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
public class TextPayload extends AbstractMessagePayload {

    /**
     * 消息内容,@的话 格式为 @被@人姓名 空格 文字内容
     */
    private String text;

}
