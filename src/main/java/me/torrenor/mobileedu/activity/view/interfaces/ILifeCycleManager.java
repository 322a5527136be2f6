/*
 * Registers and unregisters ILifeCycle objects, or clears every registered one in a single call.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface ILifeCycleManager {

    void registerLifeCycle(ILifeCycle lifeCycle);

    void unregisterLifeCycle(ILifeCycle lifeCycle);

    void clearAllLifeCycleObjs();
}
