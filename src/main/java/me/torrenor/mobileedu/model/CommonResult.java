package me.torrenor.mobileedu.model;

import me.torrenor.mobileedu.net.protocol.BaseResult;

/**
 * A server answer carrying one object in "data" besides its result code.
 */
public class CommonResult<T> extends BaseResult {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
