/*
 * Four kinds of cell by the value's source: online, downloaded, built in, or a plus cell.
 */
package me.torrenor.mobileedu.constant;

public enum MagicCellType {

    /**
     * 在线请求到的值
     */
    ONLINE,

    /**
     * 下载过的值
     */
    DOWNLOADED,

    /**
     * 手机自带的值
     */
    LOCAL,

    /**
     * '+'号，可以选择本地手机中的内容
     */
    PLUS;
}
