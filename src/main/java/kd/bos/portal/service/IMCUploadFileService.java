package kd.bos.portal.service;

import kd.bos.portal.model.MCUploadFileInfo;

/**
 * 上传 web 客户端文件到管理中心（MC）
 */
public interface IMCUploadFileService {

    /**
     * @param mcUploadFileInfo 文件信息
     * @return 是否上传成功
     */
    boolean setWebClientFiles(MCUploadFileInfo mcUploadFileInfo);
}
