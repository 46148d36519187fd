/*
 * Supplies a WechatyService and, when the context has none, a RestTemplate whose connect and read
 * timeouts both come from the configured timeout in milliseconds. Each bean is created only if no
 * bean of that type already exists, so an application can supply its own client or service
 * instead.
 */
package com.lanvenix.wechaty.autoconfiguration;

import com.lanvenix.wechaty.properties.WechatyProperties;
import com.lanvenix.wechaty.service.WechatyService;
import com.lanvenix.wechaty.service.impl.WechatyServiceImpl;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
@EnableConfigurationProperties(WechatyProperties.class)
public class AutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(AutoConfiguration.class);

    /**
     * Spring injects whichever RestTemplate is present, either the one built below or one the
     * application supplied.
     */
    @Bean
    @ConditionalOnMissingBean(WechatyService.class)
    public WechatyService wechatyService(WechatyProperties wechatyProperties,
                                         RestTemplate restTemplate) {
        log.info("loading WechatyService");
        return new WechatyServiceImpl(wechatyProperties, restTemplate);
    }

    @ConditionalOnMissingBean(RestTemplate.class)
    @Bean
    public RestTemplate restTemplate(WechatyProperties properties, RestTemplateBuilder restTemplateBuilder) {
        log.info("loading RestTemplate");
        // One timeout value is used for both connecting and reading; for example, 5000 gives five
        // seconds to each.
        return restTemplateBuilder
                .setConnectTimeout(Duration.ofMillis(properties.getTimeout()))
                .setReadTimeout(Duration.ofMillis(properties.getTimeout()))
                .build();
    }

}
