/*
 * Implements both uploads over a Spring RestTemplate. Headers set on the instance persist in one
 * map. Each upload call copies the headers its method requires into new HttpHeaders, posts the
 * params map as the body to a URL built from its arguments, and returns the parsed result.
 * Exceptions derived from NestedRuntimeException go to the error handler when one is set;
 * otherwise they propagate to the caller.
 */
package me.torrenor.mobileedu.net.client;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

import me.torrenor.mobileedu.net.protocol.BlockUploadResult;
import me.torrenor.mobileedu.net.protocol.UploadFileResult;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * What AndroidAnnotations makes of CGUploadFileClient: each call copies the headers it requires from the
 * values set with setHeader, runs one exchange and returns the body (null after a handled error).
 */
public class CGUploadFileClient_
    implements CGUploadFileClient
{

    private RestTemplate restTemplate;
    private HttpAuthentication authentication;
    private HashMap<String, String> availableCookies;
    /**
     * Shared by both upload methods and every call; a value set once, such as x-transaction-id,
     * stays until setHeader replaces it.
     */
    private HashMap<String, String> availableHeaders;
    /**
     * Empty, so the url argument begins each request URL and must carry the scheme and host.
     */
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    {
        // Runs before the constructor body, so the template already exists when converters are
        // added.
        restTemplate = new RestTemplate();
        availableCookies = new HashMap<String, String>();
        availableHeaders = new HashMap<String, String>();
        rootUrl = "";
    }

    public CGUploadFileClient_(Context context) {
        // RestTemplate tries converters in list order, so these four come after any it already
        // holds.
        restTemplate.getMessageConverters().add(new CGByteArrayMessageConverter());
        restTemplate.getMessageConverters().add(new CGFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new CGHttpMessageConverter());
        restTemplate.getMessageConverters().add(new CGHttpTextMessageConverter());
        restTemplate.setRequestFactory(AppRequestFactory_.getInstance_(context));
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        // Replacing the template drops the converters and the request factory set in the
        // constructor.
        this.restTemplate = restTemplate;
    }

    public void setHttpBasicAuth(String username, String password) {
        this.authentication = new HttpBasicAuthentication(username, password);
    }

    public void setBearerAuth(final String token) {
        // The token "abc" yields the header value "Bearer abc".
        this.authentication = new HttpAuthentication() {


            @Override
            public String getHeaderValue() {
                return "Bearer "+token;
            }

        };
    }

    public void setAuthentication(HttpAuthentication authentication) {
        this.authentication = authentication;
    }

    public String getCookie(String cookieName) {
        return availableCookies.get(cookieName);
    }

    public String getHeader(String headerName) {
        return availableHeaders.get(headerName);
    }

    public void setCookie(String cookieName, String cookieValue) {
        availableCookies.put(cookieName, cookieValue);
    }

    public void setHeader(String headerName, String headerValue) {
        availableHeaders.put(headerName, headerValue);
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public UploadFileResult uploadFile(String url, String uploadType, MultiValueMap<String, Object> params) {
        // Stays null when a handled error interrupts the exchange.
        UploadFileResult result_ = null;
        try {
            // Unlike the existence check, uploads copy no Accept-Encoding header.
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // No Content-Type is set here, so the body's content type comes from whichever
            // converter writes params.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("uploadType", uploadType);
            // An uploadType of "image" gives the query uploadType=image after the url prefix.
            ResponseEntity<UploadFileResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/file/upload?uploadType={uploadType}"), HttpMethod.POST, httpEntity, UploadFileResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            // A handled failure leaves result_ null, so uploadFile returns null; without a
            // handler, the exception reaches the caller.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    public BlockUploadResult uploadBlockFile(String url, MultiValueMap<String, Object> params) {
        BlockUploadResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // The value is read at call time, so the transaction id must be set with setHeader
            // before this call; otherwise the value from an earlier call is sent.
            httpHeaders.set("x-transaction-id", availableHeaders.get("x-transaction-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Only url is substituted; the block endpoint has no query part, so block details
            // travel in params.
            ResponseEntity<BlockUploadResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/file/multipart/upload"), HttpMethod.POST, httpEntity, BlockUploadResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            // Handled the same way as in uploadFile: null with a handler, rethrown without one.
            // Runtime exceptions outside NestedRuntimeException pass through.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

}
