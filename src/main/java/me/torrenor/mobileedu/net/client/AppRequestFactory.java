package me.torrenor.mobileedu.net.client;

import me.torrenor.mobileedu.net.HttpsClient;

import org.androidannotations.annotations.EBean;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * The request factory of the REST clients: Apache HttpClient from HttpsClient (which honours the
 * JVM's proxy settings).
 */
@EBean
public class AppRequestFactory extends HttpComponentsClientHttpRequestFactory {

    public AppRequestFactory() {
        super(HttpsClient.getNewHttpClient());
    }
}
