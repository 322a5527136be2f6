/*
 * Converts between JSON text and objects through JsonProxy.
 */
package me.torrenor.mobileedu.handler;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobileedu.handler.interfaces.IJsonHandler;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class JsonHandler implements IJsonHandler {

    /**
     * Any exception from parsing is logged together with the input text and turned into a null
     * result, so callers must check for null; toJson catches nothing.
     */
    @Override
    public <T> T fromJson(String json, Class<T> clazz) {
        T result = null;
        try {
            result = JsonProxy.fromJson(json, clazz);
        } catch (Exception e) {
            Utils.debug("JsonHandler error:" + json);
        }
        return result;
    }

    @Override
    public String toJson(Object data) {
        return JsonProxy.toJson(data);
    }
}
