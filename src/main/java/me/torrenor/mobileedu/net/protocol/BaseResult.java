package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The result code every server answer carries (0 or 2000 for success, depending on the call; 4xxx
 * for the refusals the app handles).
 */
public class BaseResult implements Serializable {
    @JSONField(name = "result")
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{result=" + resultCode + "}";
    }
}
