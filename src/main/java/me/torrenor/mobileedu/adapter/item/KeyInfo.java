/*
 * Describes one key of an on-screen keypad: its kind from KeyTag, plus an int or string payload
 * and a function tag, all of which stay mutable after construction.
 */
package me.torrenor.mobileedu.adapter.item;

public class KeyInfo {

    public enum KeyTag {
        NUMBER_KEY, FUNCTION_KEY, CHARACTER_KEY, SYMBOL_KEY, EMPTY_KEY;
    }

    /**
     * Values for functionTag; a new KeyInfo already holds 0, which equals EMPTY_FUNCTION_TAG,
     * because int fields default to zero.
     */
    public final static int EMPTY_FUNCTION_TAG = 0;
    public final static int DELETE_FUNCTION_TAG = 1;

    private KeyTag tag;
    private int contentInt;
    private String contentStr;
    private int functionTag;

    /**
     * contentInt stays 0 and contentStr stays null until they are set.
     */
    public KeyInfo(KeyTag tag){
        this.tag = tag;
    }

    public KeyInfo(KeyTag tag, int content){
        this.tag = tag;
        this.contentInt = content;
    }

    public KeyTag getTag() {
        return tag;
    }

    public void setTag(KeyTag tag) {
        this.tag = tag;
    }

    public int getContentInt() {
        return contentInt;
    }

    public void setContentInt(int contentInt) {
        this.contentInt = contentInt;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public int getFunctionTag() {
        return functionTag;
    }

    public void setFunctionTag(int functionTag) {
        this.functionTag = functionTag;
    }
}
