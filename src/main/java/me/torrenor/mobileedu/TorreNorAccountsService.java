/*
 * Android service that exposes the account authenticator's binder, but only to binds that use the
 * AccountManager authenticator action.
 */
package me.torrenor.mobileedu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TorreNorAccountsService extends Service {

    private TorreNorAccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Any other action gets a null binder, so the bind gives no interface.
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getSleepyAuthenticator().getIBinder();
        return ret;
    }

    /**
     * Creates the authenticator lazily on first bind and then returns that same instance on every
     * later bind.
     */
    private TorreNorAccountAuthenticator getSleepyAuthenticator() {
        if (authenticator == null)
            authenticator = new TorreNorAccountAuthenticator(this);
        return authenticator;
    }
}
