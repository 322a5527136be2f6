package me.torrenor.mobileedu.net.client;

import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;

/**
 * Raw byte bodies (system commands, statistics) are JSON text, so they go out as application/json.
 */
public class CGByteArrayMessageConverter extends ByteArrayHttpMessageConverter {

    @Override
    protected MediaType getDefaultContentType(byte[] bytes) {
        return MediaType.APPLICATION_JSON;
    }
}
