/*
 * Declares a cache mapping URLs or ids to local paths, with overloads that add a cachePathType
 * string to pick among cache kinds.
 */
package me.torrenor.mobileedu.util.interfaces;

public interface ICacheVideoPathUtils {

    public String getUrlPath(String url);

    /**
     * Parameter name allows either a URL or an id as the key, unlike the three-argument overload,
     * whose key is named url.
     */
    void putCachePath(String urlOrId, String path);

    public String getUrlPath(String url, String cachePathType);

    public void putCachePath(String url, String path, String cachePathType);

    public void clearCache();
}
