/*
 * Declares the phone-number existence check for AndroidAnnotations. AndroidAnnotations implements
 * it as CGIsMobileNumberExistsClient_, using the four listed converters and AppRequestFactory as
 * the request factory. The extended interfaces add access to headers, the RestTemplate and the
 * error handler.
 */
package me.torrenor.mobileedu.net.client;

import me.torrenor.mobileedu.constant.HttpUrls;
import me.torrenor.mobileedu.net.protocol.IsMobileNumberExistsResult;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.MediaType;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientSupport;

/**
 * Asks whether a phone number already has an account, before sign in.
 */
@Rest(converters = {CGByteArrayMessageConverter.class, CGFormHttpMessageConverter.class,
        CGHttpMessageConverter.class, CGHttpTextMessageConverter.class}, requestFactory = AppRequestFactory.class)
public interface CGIsMobileNumberExistsClient extends RestClientSupport, RestClientHeaders, RestClientErrorHandling {

    // Each parameter fills the URL placeholder of the same name. Every header named in
    // RequiresHeader is copied from the values given to setHeader, so those values must be set
    // before calling.
    @Get(HttpUrls.URL_MOBILE_IS_EXIST)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    IsMobileNumberExistsResult get(String url, String mobile, String countrycode);
}
