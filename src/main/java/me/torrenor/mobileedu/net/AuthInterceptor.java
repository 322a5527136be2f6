package me.torrenor.mobileedu.net;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;

/**
 * Adds HTTP basic authentication to a request when AuthStore holds a user name; otherwise the
 * request goes out as it is.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AuthInterceptor implements ClientHttpRequestInterceptor {

    @Bean
    AuthStore authStore;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        String username = authStore.getUsername();
        if (username != null) {
            request.getHeaders().setAuthorization(new HttpBasicAuthentication(username, authStore.getPassword()));
        }
        return execution.execute(request, body);
    }
}
