/*
 * Serves upload requests by passing them to MCUploadFileUtil.setWebClientFiles and returning its
 * boolean unchanged.
 */
package kd.bos.portal.service.impl;

import kd.bos.portal.model.MCUploadFileInfo;
import kd.bos.portal.service.IMCUploadFileService;
import kd.bos.portal.util.MCUploadFileUtil;

public class MCUploadFileServiceImpl
  implements IMCUploadFileService
{
  public boolean setWebClientFiles(MCUploadFileInfo mcUploadFileInfo)
  {
    return MCUploadFileUtil.setWebClientFiles(mcUploadFileInfo);
  }
}
