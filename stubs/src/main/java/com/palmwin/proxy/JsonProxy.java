/*
 * Stand-in for the vendor's JSON helper (com.palmwin.proxy.JsonProxy), over fastjson: the @JSONField names
 * are honoured; bad, empty or "null" input gives null instead of an exception.
 */
package com.palmwin.proxy;

import com.alibaba.fastjson.JSON;

public final class JsonProxy {

    private JsonProxy() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
