/*
 * Keeps an in-memory map from a URL, optionally joined with a tag, to a cached file path, until
 * clearCache empties it.
 */
package me.torrenor.mobileedu.util;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobileedu.util.interfaces.ICacheVideoPathUtils;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CacheVideoPathUtils implements ICacheVideoPathUtils {

    /**
     * Static, so every instance reads and writes the same entries.
     */
    private static Map<String, String> cacheMap = new HashMap<>();

    @Override
    public String getUrlPath(String strUrl, String strTag) {
        // The key is plain concatenation, so url "a" with tag "bc" and url "ab" with tag "c" hit
        // the same entry.
        return cacheMap.get(strUrl + strTag);
    }

    @Override
    public String getUrlPath(String strUrl) {
        return cacheMap.get(strUrl);
    }

    @Override
    public void putCachePath(String strUrl, String strPath) {
        cacheMap.put(strUrl, strPath);
    }

    @Override
    public void putCachePath(String strUrl, String strTag, String strPath) {
        cacheMap.put(strUrl + strTag, strPath);
    }

    @Override
    public void clearCache() {
        cacheMap.clear();
    }
}
