package com.lanvenix.wechaty.service;

import com.lanvenix.wechaty.model.MiniProgramPayload;
import com.lanvenix.wechaty.model.TextPayload;
import com.lanvenix.wechaty.model.UrlLinkPayload;

/**
 * Each call posts one payload and returns normally only on a 2xx reply. Missing configuration,
 * serialization failures and other statuses surface as exceptions. The server decides whether toId
 * or roomId is used.
 */
public interface WechatyService {

    /**
     * 群发文本
     * @param payload
     * @throws Exception
     */
    void sendRoomText(TextPayload payload) throws Exception;

    /**
     * 群@
     * @param payload
     * @throws Exception
     */
    void sendRoomMention(TextPayload payload) throws Exception;

    /**
     * 群发url
     * @param payload
     * @throws Exception
     */
    void sendRoomUrl(UrlLinkPayload payload) throws Exception;

    /**
     * 群发小程序
     * @param payload
     * @throws Exception
     */
    void sendRoomMiniProgram(MiniProgramPayload payload) throws Exception;

    /**
     * 好友发文本
     * @param payload
     * @throws Exception
     */
    void sendText(TextPayload payload) throws Exception;

    /**
     * 好友发url
     * @param payload
     */
    void sendUrl(UrlLinkPayload payload) throws Exception;

    /**
     * 好友发小程序
     * @param payload
     */
    void sendMiniProgram(MiniProgramPayload payload) throws Exception;

}
