/*
 * Runs one send through WechatyService from command-line arguments once the Spring Boot
 * application has started. The first non-option argument picks the kind of message and the send
 * method, and the second is the target id. That id becomes roomId for the "room-" kinds and toId
 * for the others. The remaining arguments fill the payload fields by position, through one shared
 * builder helper per payload type.
 */
package com.lanvenix.wechaty.example;

import com.lanvenix.wechaty.model.MiniProgramPayload;
import com.lanvenix.wechaty.model.TextPayload;
import com.lanvenix.wechaty.model.UrlLinkPayload;
import com.lanvenix.wechaty.service.WechatyService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExampleApplication implements ApplicationRunner {

    @Autowired
    private WechatyService wechatyService;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        List<String> a = args.getNonOptionArgs();
        // No arguments, or too few for the chosen kind, fail with an IndexOutOfBoundsException
        // from List.get before anything is sent. For example, "text f1 hi" calls sendText with
        // toId f1 and text hi.
        switch (a.get(0)) {
            case "room-text":
                wechatyService.sendRoomText(text(a).roomId(a.get(1)).build());
                break;
            case "room-mention":
                wechatyService.sendRoomMention(text(a).roomId(a.get(1)).build());
                break;
            case "room-url":
                wechatyService.sendRoomUrl(url(a).roomId(a.get(1)).build());
                break;
            case "room-ma":
                wechatyService.sendRoomMiniProgram(miniProgram(a).roomId(a.get(1)).build());
                break;
            case "text":
                wechatyService.sendText(text(a).toId(a.get(1)).build());
                break;
            case "url":
                wechatyService.sendUrl(url(a).toId(a.get(1)).build());
                break;
            case "ma":
                wechatyService.sendMiniProgram(miniProgram(a).toId(a.get(1)).build());
                break;
            // An unrecognised kind fails the run instead of being ignored, so the application
            // reports the bad argument.
            default:
                throw new IllegalArgumentException("unknown kind: " + a.get(0));
        }
    }

    /**
     * Returns the builder rather than a payload so the caller can add roomId or toId before
     * build().
     */
    private TextPayload.TextPayloadBuilder<?, ?> text(List<String> a) {
        return TextPayload.builder().text(a.get(2));
    }

    /**
     * Needs six arguments: title, url, description and thumbnailUrl at positions 2 to 5.
     */
    private UrlLinkPayload.UrlLinkPayloadBuilder<?, ?> url(List<String> a) {
        return UrlLinkPayload.builder().title(a.get(2)).url(a.get(3)).description(a.get(4)).thumbnailUrl(a.get(5));
    }

    /**
     * Needs eight arguments, with appid, title, pagePath, username, thumbUrl and description at
     * positions 2 to 7.
     */
    private MiniProgramPayload.MiniProgramPayloadBuilder<?, ?> miniProgram(List<String> a) {
        return MiniProgramPayload.builder().appid(a.get(2)).title(a.get(3)).pagePath(a.get(4))
                .username(a.get(5)).thumbUrl(a.get(6)).description(a.get(7));
    }
}
