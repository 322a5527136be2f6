/*
 * Converts HTTP bodies to and from objects with fastjson. Reading takes the charset from the
 * Content-Type and falls back to UTF-8, decodes the whole body to one string, then lets fastjson
 * fill the requested class, non-public fields included. A parse failure surfaces as
 * HttpMessageNotReadableException. Writing serialises the object to fastjson's JSON bytes.
 */
package me.torrenor.mobileedu.net.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.FileCopyUtils;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads JSON answers into the result classes (their fields, named as @JSONField gives, need no
 * setters) and writes objects as JSON, with fastjson.
 */
public class CGHttpMessageConverter extends AbstractHttpMessageConverter<Object> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public CGHttpMessageConverter() {
        this(MediaType.APPLICATION_JSON, new MediaType("application", "*+json"));
    }

    protected CGHttpMessageConverter(MediaType... supportedMediaTypes) {
        super(supportedMediaTypes);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Claims every class, so only the media types decide which bodies reach this converter.
        return true;
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException {
        MediaType type = inputMessage.getHeaders().getContentType();
        // A Content-Type of "text/html; charset=GBK" gives GBK; a missing header or a header
        // without a charset parameter gives UTF-8.
        Charset charset = type != null && type.getCharSet() != null ? type.getCharSet() : UTF_8;
        String text = new String(FileCopyUtils.copyToByteArray(inputMessage.getBody()), charset);
        try {
            return JSON.parseObject(text, clazz, Feature.SupportNonPublicField);
        } catch (RuntimeException e) {
            // HttpMessageNotReadableException is a NestedRuntimeException, so the generated
            // clients' catch blocks pass it to their error handler.
            throw new HttpMessageNotReadableException("Could not read JSON: " + e.getMessage(), e);
        }
    }

    @Override
    protected void writeInternal(Object o, HttpOutputMessage outputMessage) throws IOException {
        // The bytes are written as fastjson produces them, without consulting the charset of the
        // outgoing message.
        outputMessage.getBody().write(JSON.toJSONBytes(o));
    }
}
