// Stand-in for Fresco's com.facebook.cache.common.CacheKey (small working replacement of Fresco).
package com.facebook.cache.common;

/**
 * Names one entry of a disk cache: the URI string of the request it holds.
 */
public interface CacheKey {

    String getUriString();
}
