package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobileedu.net.protocol.BaseResult;

/**
 * The file server's JSON answer to an upload sent through the IM client: the URL of the stored
 * file.
 */
public class FileResult extends BaseResult {

    @JSONField(name = "file_url")
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
