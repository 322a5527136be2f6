package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Whether a file with this MD5 is already on the file server (exist 1), and its URL.
 */
public class FileExist extends BaseResult {
    private int exist;
    @JSONField(name = "file_url")
    private String fileUrl;

    public int getExist() {
        return exist;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
