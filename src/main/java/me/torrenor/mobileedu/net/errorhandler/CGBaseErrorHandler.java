package me.torrenor.mobileedu.net.errorhandler;

import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * Handles a failed REST call (no connection, an HTTP error status, an unreadable answer) by
 * logging it; the client then returns null, which NetHandlerRetryInvocationHandler retries.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CGBaseErrorHandler implements RestErrorHandler {
    private static final String TAG = "CGBaseErrorHandler";

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        Log.w(TAG, "rest call failed: " + e.getMessage());
    }
}
