/*
 * Declares a single GET call that returns a CountryCodeResult parsed from JSON. AndroidAnnotations
 * implements the @Rest interface with a RestTemplate that carries the four CG converters and the
 * app's request factory.
 */
package me.torrenor.mobileedu.net.client;

import me.torrenor.mobileedu.constant.HttpUrls;
import me.torrenor.mobileedu.net.protocol.CountryCodeResult;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.MediaType;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientSupport;

/**
 * Asks the server which country the device calls from, when the SIM and the locale do not tell.
 */
@Rest(converters = {CGByteArrayMessageConverter.class, CGFormHttpMessageConverter.class,
        CGHttpMessageConverter.class, CGHttpTextMessageConverter.class}, requestFactory = AppRequestFactory.class)
public interface CGCountryCodeClient extends RestClientSupport, RestClientHeaders, RestClientErrorHandling {

    // AndroidAnnotations binds the url argument by name to the url placeholder of the path. Each
    // header named in @RequiresHeader is sent with the value last stored under that name through
    // setHeader.
    @Get(HttpUrls.URL_COUNTRY_CODE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Host", "Accept-Encoding",
            "app-id"})
    CountryCodeResult get(String url);
}
