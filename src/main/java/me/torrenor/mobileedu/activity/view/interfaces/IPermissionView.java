/*
 * Single no-argument callback for the permission close event.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IPermissionView {
    /**
     *权限关闭回调，关闭
     * */
    void permissionClose();
}
