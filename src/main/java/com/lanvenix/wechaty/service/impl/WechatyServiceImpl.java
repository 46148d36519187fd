/*
 * Posts messages to a wechaty HTTP endpoint. Each public method pairs an endpoint path with its
 * payload and hands both to execute. execute flattens the payload into a string map, signs that
 * map together with a timestamp through TokenUtil, and posts the map as JSON with the timestamp
 * and token as headers. The properties and RestTemplate are fixed at construction and shared by
 * all calls, and execute also resets the request factory's timeouts on every call.
 */
package com.lanvenix.wechaty.service.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvenix.wechaty.model.AbstractMessagePayload;
import com.lanvenix.wechaty.model.MiniProgramPayload;
import com.lanvenix.wechaty.model.TextPayload;
import com.lanvenix.wechaty.model.UrlLinkPayload;
import com.lanvenix.wechaty.properties.WechatyProperties;
import com.lanvenix.wechaty.service.WechatyService;
import com.lanvenix.wechaty.utils.TokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.Assert;
import org.springframework.web.client.RestTemplate;

public class WechatyServiceImpl implements WechatyService {
    private static final Logger log = LoggerFactory.getLogger(WechatyServiceImpl.class);


    /**
     * Header names. The timestamp name also serves briefly as a map key so that the timestamp
     * takes part in the signature.
     */
    private static final String REQ_HEADER_TIMESTAMP = "X-wechaty-timestamp";
    private static final String REQ_HEADER_TOKEN = "X-wechaty-token";

    private WechatyProperties properties;
    private RestTemplate restTemplate;

    public WechatyServiceImpl(WechatyProperties properties, RestTemplate restTemplate) {
        this.properties = properties;
        this.restTemplate = restTemplate;
    }

    @Override
    public void sendRoomText(TextPayload payload) throws Exception {
        execute("/msg/send/room/text", payload);
    }

    @Override
    public void sendRoomMention(TextPayload payload) throws Exception {
        execute("/msg/send/room/mention", payload);
    }

    @Override
    public void sendRoomUrl(UrlLinkPayload payload) throws Exception {
        execute("/msg/send/room/url", payload);
    }

    @Override
    public void sendRoomMiniProgram(MiniProgramPayload payload) throws Exception {
        execute("/msg/send/room/ma", payload);
    }

    @Override
    public void sendText(TextPayload payload) throws Exception {
        execute("/msg/send/text", payload);
    }

    @Override
    public void sendUrl(UrlLinkPayload payload) throws Exception {
        execute("/msg/send/url", payload);
    }

    @Override
    public void sendMiniProgram(MiniProgramPayload payload) throws Exception {
        execute("/msg/send/ma", payload);
    }

    private void execute(String uri, AbstractMessagePayload payload) throws Exception {
        // Both url and pk must be non-empty, or Assert throws IllegalArgumentException before
        // anything is serialized or sent.
        Assert.hasLength(properties.getUrl(), "请配置wechaty.url");
        Assert.hasLength(properties.getPk(), "请配置wechaty.pk");
        ObjectMapper objectMapper = new ObjectMapper();
        // NON_NULL keeps unset payload fields out of both the request body and the signed key set.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Round-tripping through bytes turns the payload into a flat map. Reading it as
        // HashMap<String, String> needs every non-null field to be a string, which holds for all
        // the payload fields shown.
        Map<String, String> data = objectMapper.readValue(objectMapper.writeValueAsBytes(payload), new TypeReference<HashMap<String, String>>() {});
        long timestamp = System.currentTimeMillis();
        // The timestamp is in the map only while the token is computed and is removed on the next
        // step. The body therefore omits it, while the header carries the same value.
        data.put(REQ_HEADER_TIMESTAMP, timestamp + "");

        // 生成token
        String token = TokenUtil.generateToken(properties.getPk(), data.keySet(), data::get);
        data.remove(REQ_HEADER_TIMESTAMP);
        // The path is appended directly, so a configured url ending in a slash produces a double
        // slash.
        String url = properties.getUrl() + uri;
        try {
            // 发送请求
            HttpHeaders headers = new HttpHeaders();
            headers.add(REQ_HEADER_TIMESTAMP, timestamp + "");
            headers.add(REQ_HEADER_TOKEN, token);
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<Map> httpEntity = new HttpEntity<>(data, headers);
            // The timeout is reapplied to the shared RestTemplate's factory on each call for the
            // three known factory types. Any other factory type keeps the timeouts it was built
            // with and only gets a warning.
            ClientHttpRequestFactory requestFactory = restTemplate.getRequestFactory();
            if (requestFactory instanceof SimpleClientHttpRequestFactory) {
                ((SimpleClientHttpRequestFactory) requestFactory).setConnectTimeout(properties.getTimeout());
                ((SimpleClientHttpRequestFactory) requestFactory).setReadTimeout(properties.getTimeout());
            } else if (requestFactory instanceof OkHttp3ClientHttpRequestFactory) {
                ((OkHttp3ClientHttpRequestFactory) requestFactory).setConnectTimeout(properties.getTimeout());
                ((OkHttp3ClientHttpRequestFactory) requestFactory).setReadTimeout(properties.getTimeout());
            } else if (requestFactory instanceof HttpComponentsClientHttpRequestFactory) {
                ((HttpComponentsClientHttpRequestFactory) requestFactory).setConnectTimeout(properties.getTimeout());
                ((HttpComponentsClientHttpRequestFactory) requestFactory).setReadTimeout(properties.getTimeout());
            } else {
                log.warn("未知的ClientHttpRequestFactory类型: {},未进行设置timeout", requestFactory.getClass().getName());
            }
            // With RestTemplate's default error handler, 4xx and 5xx responses throw before this
            // point, so this check mostly catches other non-2xx codes such as redirects.
            ResponseEntity<String> resp = restTemplate.postForEntity(url, httpEntity, String.class);
            if (!resp.getStatusCode().is2xxSuccessful()) {
                log.error("wechaty execute error, status: {}, body: {}", resp.getStatusCode(), resp.getBody());
                throw new Exception("wechaty execute error, status: " + resp.getStatusCode());
            }
            log.info("wechaty execute success");
        } catch (Exception e) {
            // Every failure, including the non-2xx exception thrown above, is logged here and
            // rethrown unchanged, so a bad status is logged twice.
            log.error("wechaty execute error", e);
            throw e;
        }
    }
}
