package kd.bos.attachment.extend.service;

public interface IFileServiceExtension {

    /**
     * 文件上传服务器地址
     *
     * @return 服务器地址
     */
    String getUploadDomainUrl();

    /**
     * 获取可用下载地址
     *
     * @param sourceUrl 源下载地址
     * @return 可用下载地址
     */
    String getDownloadUrl(String sourceUrl);

}
