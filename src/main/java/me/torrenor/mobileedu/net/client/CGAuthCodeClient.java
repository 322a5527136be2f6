/*
 * Declares the single request that asks for a verify code, implemented by CGAuthCodeClient_.
 * Headers must be given through setHeader beforehand; any header not set goes out with a null
 * value.
 */
package me.torrenor.mobileedu.net.client;

import me.torrenor.mobileedu.constant.HttpUrls;
import me.torrenor.mobileedu.net.protocol.RequestVerifyCodeResult;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.MediaType;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientSupport;

/**
 * Asks the server to send a verify code to a phone number (sign up and sign in).
 */
@Rest(converters = {CGByteArrayMessageConverter.class, CGFormHttpMessageConverter.class,
        CGHttpMessageConverter.class, CGHttpTextMessageConverter.class}, requestFactory = AppRequestFactory.class)
public interface CGAuthCodeClient extends RestClientSupport, RestClientHeaders, RestClientErrorHandling {

    // A GET whose address is built from url and the seven other arguments. Unlike the calls in
    // CGBaseClient it also sends device-id, and it reads the JSON answer into
    // RequestVerifyCodeResult.
    @Get(HttpUrls.URL_AUTH_CODE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id", "device-id"})
    RequestVerifyCodeResult retriveAuthCode(String url, String countrycode, String mobile, String currentTime,
                                            String authkey, String language, String type, String localNumber);
}
