/*
 * Declares host handling: caching a host IP and reporting whether that succeeded, switching host,
 * changing to HTTP, and giving the host URL or an upload URL with or without HTTPS.
 */
package me.torrenor.mobileedu.actions.interfaces;

public interface IHost {
    void cacheHostIP();

    void switchHost();

    void changeToHttp();

    String getHostUrl();

    String getUploadUrl(boolean useHttps);

    boolean cacheIpSuccess();
}
