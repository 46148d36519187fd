/*
 * Tests the auto-configuration against an in-process HTTP server that stands in for the gateway.
 * Each test starts a fresh server and a context runner, and the runner points wechaty.url at that
 * server and sets pk. The server records every request's path, whether the two signing headers
 * were present, and its body. It answers with whatever status the test has set.
 */
package com.lanvenix.wechaty.autoconfiguration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.lanvenix.wechaty.model.MiniProgramPayload;
import com.lanvenix.wechaty.model.TextPayload;
import com.lanvenix.wechaty.model.UrlLinkPayload;
import com.lanvenix.wechaty.service.WechatyService;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.io.support.SpringFactoriesLoader;
import org.springframework.util.DigestUtils;
import org.springframework.web.client.HttpClientErrorException;

class AutoConfigurationTest {

    /**
     * The server thread writes lastHeaders and appends to requests, and the test reads them after
     * each synchronous send returns.
     */
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private Headers lastHeaders;
    private int status = 200;
    private ApplicationContextRunner runner;

    @BeforeEach
    void startGateway() throws Exception {
        // Port 0 lets the OS choose a free port, so the real port is read back from getAddress()
        // when building wechaty.url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastHeaders = exchange.getRequestHeaders();
            // Each record looks like "/msg/send/text truetrue {...}", where the two booleans are
            // timestamp-header and token-header presence.
            requests.add(exchange.getRequestURI().getPath() + " " + lastHeaders.containsKey("X-wechaty-timestamp")
                    + lastHeaders.containsKey("X-wechaty-token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body. The status field is read on
            // each request, so changing it between runs affects later calls.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // Later withPropertyValues calls on this runner override these values, which is how the
        // failure test blanks one setting at a time.
        runner = new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(RestTemplateAutoConfiguration.class, AutoConfiguration.class))
                .withPropertyValues("wechaty.url=http://127.0.0.1:" + server.getAddress().getPort(), "wechaty.pk=secret");
    }

    @AfterEach
    void stopGateway() {
        server.stop(0);
    }

    @Test
    void eachCallPostsSignedPayloadToItsPath() {
        runner.run(context -> {
            WechatyService service = context.getBean(WechatyService.class);
            service.sendRoomText(TextPayload.builder().roomId("r1").text("hi").build());
            String timestamp = lastHeaders.getFirst("X-wechaty-timestamp");
            // The timestamp header takes part in the signature. Natural String order puts the
            // uppercase 'X' key before roomId and text, giving
            // "X-wechaty-timestamp=...&roomId=r1&text=hi" followed by pk.
            String expected = DigestUtils.md5DigestAsHex(
                    ("X-wechaty-timestamp=" + timestamp + "&roomId=r1&text=hi" + "secret").getBytes(StandardCharsets.UTF_8));
            assertThat(lastHeaders.getFirst("X-wechaty-token")).isEqualTo(expected);
            service.sendRoomMention(TextPayload.builder().roomId("r1").text("@bob hi").build());
            service.sendRoomUrl(UrlLinkPayload.builder().roomId("r1").title("t").url("u").build());
            service.sendRoomMiniProgram(MiniProgramPayload.builder().roomId("r1").appid("a").build());
            service.sendText(TextPayload.builder().toId("f1").text("hi").build());
            service.sendUrl(UrlLinkPayload.builder().toId("f1").url("u").build());
            service.sendMiniProgram(MiniProgramPayload.builder().toId("f1").appid("a").build());
            // The regex replaces each JSON body with {}, so this checks only path, call order and
            // header presence for all seven methods.
            assertThat(requests).extracting(request -> request.replaceAll("\\{.*}", "{}"))
                    .containsExactly("/msg/send/room/text truetrue {}", "/msg/send/room/mention truetrue {}",
                            "/msg/send/room/url truetrue {}", "/msg/send/room/ma truetrue {}", "/msg/send/text truetrue {}",
                            "/msg/send/url truetrue {}", "/msg/send/ma truetrue {}");
            // Unset fields and the timestamp stay out of the JSON body; the timestamp travels only
            // in the header.
            assertThat(requests.get(1)).contains("\"roomId\":\"r1\"", "\"text\":\"@bob hi\"").doesNotContain("toId", "timestamp");
            assertThat(requests.get(5)).contains("\"toId\":\"f1\"", "\"url\":\"u\"").doesNotContain("roomId", "title");
        });
    }

    @Test
    void missingSettingsOrRejectedTokenFail() {
        TextPayload payload = TextPayload.builder().roomId("r1").text("hi").build();
        // The context still starts with a blank setting, and the error appears only when a send is
        // attempted.
        runner.withPropertyValues("wechaty.url=").run(context -> assertThatThrownBy(
                () -> context.getBean(WechatyService.class).sendRoomText(payload)).hasMessage("请配置wechaty.url"));
        runner.withPropertyValues("wechaty.pk=").run(context -> assertThatThrownBy(
                () -> context.getBean(WechatyService.class).sendRoomText(payload)).hasMessage("请配置wechaty.pk"));
        // Neither misconfigured call reached the server.
        assertThat(requests).isEmpty();
        status = 401;
        // A 401 from the gateway surfaces as RestTemplate's HttpClientErrorException.Unauthorized.
        runner.run(context -> assertThatThrownBy(() -> context.getBean(WechatyService.class).sendRoomText(payload))
                .isInstanceOf(HttpClientErrorException.Unauthorized.class));
    }

    @Test
    void registeredAndKeepsAppsOwnService() {
        // Confirms the auto-configuration is listed under the EnableAutoConfiguration key, so
        // Spring Boot applications pick it up without an import.
        assertThat(SpringFactoriesLoader.loadFactoryNames(EnableAutoConfiguration.class, null))
                .contains(AutoConfiguration.class.getName());
        WechatyService own = mock(WechatyService.class);
        // When the application defines its own WechatyService, the auto-configuration must back
        // off and leave that exact instance in the context.
        runner.withBean(WechatyService.class, () -> own)
                .run(context -> assertThat(context.getBean(WechatyService.class)).isSameAs(own));
    }
}
