/*
 * Seven game states; the trailing comma after UNKNOWN is legal Java and adds no constant.
 */
package me.torrenor.mobileedu.constant;

public enum GameStatus {
	WAITING, ACCEPT, TIMEOUT, CANCEL, WIN, LOSE, UNKNOWN,
}
