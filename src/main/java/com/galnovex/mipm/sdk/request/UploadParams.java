package com.galnovex.mipm.sdk.request;

/**
 * 文件上传所需参数,见字段定义
 */
public class UploadParams {

    /**
     * 文件来源
     */
    public String source;
    /**
     * 文件本地路径
     */
    public String filePath;

    /**
     * 文件标记时间戳
     */
    public long timestamp;

}
