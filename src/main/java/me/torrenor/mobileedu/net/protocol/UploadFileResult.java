package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A file stored on the file server: the URL it is served at.
 */
public class UploadFileResult extends BaseResult {
    @JSONField(name = "file_url")
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
