package me.torrenor.mobileedu.net.client;

import org.springframework.http.converter.FormHttpMessageConverter;

import java.nio.charset.Charset;

/**
 * Form and multipart bodies, with the field values in UTF-8 (nicknames, group names).
 */
public class CGFormHttpMessageConverter extends FormHttpMessageConverter {

    public CGFormHttpMessageConverter() {
        setCharset(Charset.forName("UTF-8"));
    }
}
