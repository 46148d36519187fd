/*
 * Recipient and group ids shared by every message payload, set through subclass builders or
 * setters.
 */
package com.lanvenix.wechaty.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Setter
@Getter
@SuperBuilder
public abstract class AbstractMessagePayload {

    /**
     * 接收人id
     */
    private String toId;

    /**
     * 群id
     */
    private String roomId;
}
