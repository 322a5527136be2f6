/*
 * Declares two POST uploads for AndroidAnnotations to implement as CGUploadFileClient_. One sends
 * a whole file in a single request; the other sends one block of a larger file per request. Both
 * send the params map as the request body and read a JSON result.
 */
package me.torrenor.mobileedu.net.client;

import me.torrenor.mobileedu.constant.HttpUrls;
import me.torrenor.mobileedu.net.protocol.BlockUploadResult;
import me.torrenor.mobileedu.net.protocol.UploadFileResult;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.MediaType;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.util.MultiValueMap;

/**
 * Multipart uploads to the file server: a whole file, or one block of a large one.
 */
@Rest(converters = {CGByteArrayMessageConverter.class, CGFormHttpMessageConverter.class,
        CGHttpMessageConverter.class, CGHttpTextMessageConverter.class}, requestFactory = AppRequestFactory.class)
public interface CGUploadFileClient extends RestClientSupport, RestClientHeaders, RestClientErrorHandling {

    // url and uploadType fill the URL placeholders; params, which appears in no placeholder,
    // becomes the request body.
    @Post(HttpUrls.URL_UPLOAD_FILE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "app-id"})
    UploadFileResult uploadFile(String url, String uploadType, MultiValueMap<String, Object> params);

    // Requires the same headers as uploadFile plus x-transaction-id, which the caller sets with
    // setHeader before each block request.
    @Post(HttpUrls.URL_UPLOAD_BLOCK)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "app-id", "x-transaction-id"})
    BlockUploadResult uploadBlockFile(String url, MultiValueMap<String, Object> params);
}
