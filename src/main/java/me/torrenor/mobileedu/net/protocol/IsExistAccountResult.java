package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Whether a TorreNor ID is taken: isExist 1 when it is.
 */
public class IsExistAccountResult extends BaseResult {
    @JSONField(name = "is_exist")
    private int isExist;

    public int getIsExist() {
        return isExist;
    }
}
