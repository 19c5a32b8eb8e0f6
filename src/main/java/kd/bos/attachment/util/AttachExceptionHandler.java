/*
 * Maps a KDException's error code to a user-facing reaction, either on an HTTP response or on a
 * form view. Boolean predicates compare the exception's error code against fixed strings. Each
 * dealException overload tries them in a fixed order and acts on the first match only. A TRUE
 * result tells the caller the reaction has already been produced. FALSE means nothing was written
 * or shown, and the caller must handle the exception itself.
 */
package kd.bos.attachment.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.web.actions.utils.FilePremissionUtil;

public class AttachExceptionHandler {

    /**
     * Checks run in order: no permission, illegal path, validation errors, then invalid path or
     * timeout. Any other code leaves the response untouched and returns FALSE.
     */
    public static Boolean dealException(KDException kde, HttpServletResponse response) throws IOException {
        Boolean needReturn = Boolean.FALSE;
        if (AttachExceptionHandler.noPermissionException(kde)) {
            String errorMessage = ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions");
            ActionUtil.writeResponseJson(response, errorMessage);
            needReturn = Boolean.TRUE;
        } else if (AttachExceptionHandler.illegalPathException(kde)) {
            // Illegal paths get an HTTP 400 status rather than a JSON body.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "ILLEGAL_PATH");
            needReturn = Boolean.TRUE;
        } else if (AttachExceptionHandler.csvErrorException(kde) || AttachExceptionHandler.notSupportPictureFormatException(kde)
            || AttachExceptionHandler.checkFileErrorException(kde)) {
            // Validation failures are wrapped as {"status":"error","description":message} so the
            // client can read the reason.
            Map<String, String> result = new HashMap<>();
            result.put("status", "error");
            result.put("description", kde.getMessage());
            String jsonResult = SerializationUtils.toJsonString(result);
            ActionUtil.writeResponseJson(response, jsonResult);
            needReturn = Boolean.TRUE;
        } else if (AttachExceptionHandler.InvalidPathException(kde) || AttachExceptionHandler.TimeOutException(kde)) {
            // Invalid-path and timeout errors send the raw exception message, not a JSON object.
            ActionUtil.writeResponseJson(response, kde.getMessage());
            needReturn = Boolean.TRUE;
        }
        return needReturn;
    }

    /**
     * 判断是否是无权限的异常
     *
     * @param e
     * @return
     */
    public static Boolean noPermissionException(KDException e) {
        boolean result = false;
        // A missing error code counts as no match. The comparison is exact and case-sensitive, so
        // "No Permission!" would not match.
        if (e.getErrorCode() != null) {
            String errorCode = e.getErrorCode().getCode();
            if ("NO Permission!".equals(errorCode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否是路径非法的异常
     *
     * @param e
     * @return
     */
    public static Boolean illegalPathException(KDException e) {
        boolean result = false;
        if (e.getErrorCode() != null) {
            String errorCode = e.getErrorCode().getCode();
            if ("ILLEGAL_PATH".equals(errorCode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否是csv文件校验异常
     *
     * @param e
     * @return
     */
    public static Boolean csvErrorException(KDException e) {
        boolean result = false;
        if (e.getErrorCode() != null) {
            String errorCode = e.getErrorCode().getCode();
            if ("CSVERROR".equals(errorCode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否文件校验异常
     *
     * @param e
     * @return
     */
    public static Boolean checkFileErrorException(KDException e) {
        boolean result = false;
        if (e.getErrorCode() != null) {
            String errorCode = e.getErrorCode().getCode();
            if ("CHECK_FILE_ERROR".equals(errorCode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否图片格式异常
     *
     * @param e
     * @return
     */
    public static Boolean notSupportPictureFormatException(KDException e) {
        boolean result = false;
        if (e.getErrorCode() != null) {
            String errorCode = e.getErrorCode().getCode();
            if ("NOSUPPORT_PICTURE_FORMAT".equals(errorCode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否是无效路径的异常
     *
     * @param e
     * @return
     */
    public static Boolean InvalidPathException(KDException e) {
        boolean result = false;
        if (e.getErrorCode() != null) {
            String errorCode = e.getErrorCode().getCode();
            // The code must match exactly, including the space and the trailing "!".
            if ("Invalid Path!".equals(errorCode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否是超时的异常
     *
     * @param e
     * @return
     */
    public static Boolean TimeOutException(KDException e) {
        boolean result = false;
        if (e.getErrorCode() != null) {
            String errorCode = e.getErrorCode().getCode();
            // Lower-case "timeout!" with the exclamation mark is required for a match.
            if ("timeout!".equals(errorCode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 在表单视图上提示无权限或路径非法的异常
     */
    public static Boolean dealException(KDException kde, IFormView view, String entityNum, String permItem) {
        // Handles only the permission and illegal-path codes. Every other code returns FALSE
        // without showing anything on the view.
        Boolean needReturn = Boolean.FALSE;
        if (AttachExceptionHandler.noPermissionException(kde)) {
            // The tip text is built from the entity number and permission item passed in by the
            // caller.
            view.showErrorNotification(FilePremissionUtil.genNoPermissionTips(entityNum, permItem));
            needReturn = Boolean.TRUE;
        } else if (AttachExceptionHandler.illegalPathException(kde)) {
            view.showErrorNotification(ResManager.loadKDString("系统检测到删除图片的路径非法，禁止删除。", "AttachExceptionHandler_1", "bos-svc-common"));
            needReturn = Boolean.TRUE;
        }
        return needReturn;
    }
}
