package me.torrenor.mobileedu.net.client;

import org.springframework.http.MediaType;

/**
 * Reads JSON that a server labels as plain text or HTML into the result classes.
 */
public class CGHttpTextMessageConverter extends CGHttpMessageConverter {

    public CGHttpTextMessageConverter() {
        super(MediaType.TEXT_PLAIN, MediaType.TEXT_HTML);
    }
}
