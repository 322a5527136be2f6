/*
 * Singleton-scoped bean whose getUsername and getPassword both return null in every case.
 */
package me.torrenor.mobileedu.net;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class AuthStore
{
    public String getUsername() {
        return null;
    }

    public String getPassword() {
        return null;
    }
}
