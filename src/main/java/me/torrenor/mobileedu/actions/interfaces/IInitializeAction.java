/*
 * Declares a call named for running after injection, plus an emoji check; both return void.
 */
package me.torrenor.mobileedu.actions.interfaces;

public interface IInitializeAction {
    void initializeAfterInject();

    void checkEmoji();
}
