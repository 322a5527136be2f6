package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One block of a file upload stored: the upload id that later blocks name, and the URL of the
 * whole file once the last block is in.
 */
public class BlockUploadResult extends BaseResult {
    @JSONField(name = "upload_id")
    private String uploadId;
    @JSONField(name = "file_url")
    private String fileUrl;
    @JSONField(name = "msg")
    private String resultMsg;

    public String getUploadId() {
        return uploadId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
