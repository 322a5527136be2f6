/*
 * Completion callback with a success method and a failure method that receives an int error code.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface VoipComplete {

    /**
     * 成功执行返回事件
     */
    public void onComplete();

    /**
     * 失败执行返回事件
     * @param error
     */
    public void onError(int error);
}
