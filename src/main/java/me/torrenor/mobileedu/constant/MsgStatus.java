package me.torrenor.mobileedu.constant;

/**
 * 消息状态
 */
public class MsgStatus {
	/**
	 * 未发送
	 */
	public static final int NOT_SEND = 0;
	/**
	 * 发送中
	 */
	public static final int SENDING = -1;
	/**
	 * 已销毁
	 */
	public static final int DESTROY = -2;
	/**
	 * 已发送
	 */
	public static final int SENDED = 1;
	/**
	 * 已接收
	 */
	public static final int RECEIVED = 2;
	/**
	 * 对方读取
	 */
	public static final int READED = 3;

	/**
	 * 出错了
	 */
	public static final int ERROR = 4;

	/**
	 * 文件正在下载中
	 */
	public static final int DOWNLOADING = 5;

}
