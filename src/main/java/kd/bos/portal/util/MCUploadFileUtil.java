/*
 * Uploads a file to a server whose base URL comes from the mc.server.url system property. The DTO
 * entry point first posts a fixed JSON body to a login endpoint to obtain an access token. It then
 * posts the file and its metadata as multipart form data, with that token in the headers.
 * Connection and read timeouts come from custom system parameters when both are set. A successful
 * upload returns true; a failure anywhere in the chain surfaces as a KDException, which the
 * MCUploadFileInfo overload catches, logs and turns into false.
 */
package kd.bos.portal.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.dto.MCUploadFileDto;
import kd.bos.portal.model.MCUploadFileInfo;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.HttpClientUtils;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 上传文件到mc
 */

public class MCUploadFileUtil {

    private static Log log = LogFactory.getLog(MCUploadFileUtil.class);

    /**
     * 上传文件
     * @param mcUploadFileDto 文件信息
     * @throws Exception 异常
     * @return boolean is success;
     */
    public static boolean setWebClientFiles(MCUploadFileDto mcUploadFileDto) throws Exception {
        // Null input fails fast, before any network call.
        if(mcUploadFileDto == null) {
            throw new KDException(new ErrorCode("fail", "setWebClientFiles fail, " +
                    "mcUploadFileDto is null"));
        }

        String mcserver = System.getProperty("mc.server.url");
        // A missing property throws rather than falling back to a default host.
        if (mcserver == null) {
            throw new KDException(LoginErrorCode.loginConfigMissingKey, new Object[] { "mc.server.url" });
        }

        // The token is fetched fresh on each upload; nothing is kept between calls.
        String token = getAccessToken(mcserver);

        // uploadStaticFile either returns true or throws, so this overload never returns false.
        return uploadStaticFile(mcserver, token, mcUploadFileDto);
    }

    /**
     * 上传文件
     * @param mcUploadFileInfo 文件信息
     * @return boolean is success;
     */
    public static boolean setWebClientFiles(MCUploadFileInfo mcUploadFileInfo) {
        boolean result = false;
        try {
            // Building the DTO happens inside the try, so a failure while building it also yields
            // false.
            MCUploadFileDto mcUploadFileDto = new MCUploadFileDto(mcUploadFileInfo);
            result = setWebClientFiles(mcUploadFileDto);
        } catch (Exception e) {
            log.error("api setWebClientFiles error", e);
            return false;
        }
        return result;
    }

    private static String getAccessToken(String mcServer) {
        String mcApi = "/api/upgradeLogin.do";

        Map<String, Object> body = new HashMap<>(2);

        body.put("tenantId", "0");
        body.put("accountId", "");

        String token = "";
        String response = "";
        String url = mcServer + mcApi;
        try {
            log.info(String.format("getAccessToken url:%s, body:%s", url, body.toString()));
            // The body holds tenantId "0" and an empty accountId, and no headers are passed.
            response = HttpClientUtils.postAppJson(url, null, body);

            // A null response leaves the token as the empty string, which is then sent unchanged
            // as the header value.
            if (response != null) {
                Map<String, Object> map = SerializationUtils.fromJsonString(response, Map.class);
                Map<String, Object> data = (Map<String, Object>)map.get("data");
                // Expects JSON shaped like {"data":{"access_token":...}}. A missing data or
                // access_token raises an exception that the catch below turns into a KDException.
                token = data.get("access_token").toString();
            }
        } catch (Exception e) {
            // The raw response is logged so the server's reply can be seen when parsing fails.
            log.error("MCUploadFileUtil#getAccessToken error:" + response, e);
            throw new KDException(new ErrorCode("fail", "getAccessToken fail"));
        }

        return token;
    }

    private static boolean uploadStaticFile(String mcServer, String accessToken, MCUploadFileDto mcUploadFileDto) {
        String mcApi = "/kapi/v2/mc/webClient/uploadFile";

        // form-data " -F "file=@/D:/xxxx.jpg" "isv=xxx" -F "tenantid=xxx" -F "dcId=xxx" "
        // "-F "keys=xxx""\

        String fileName = mcUploadFileDto.getName();

        List<HttpClientUtils.FormDataEntity> formDatas = new ArrayList<>(10);

        // The file part streams from the DTO's input stream under fileName, and the same name is
        // sent again as the plain "name" field.
        formDatas.add(new HttpClientUtils.FormDataEntity("file", mcUploadFileDto.getInputStream(), fileName));
        formDatas.add(new HttpClientUtils.FormDataEntity("isv", mcUploadFileDto.getIsv()));
        formDatas.add(new HttpClientUtils.FormDataEntity("tenantid", mcUploadFileDto.getTenantId()));
        formDatas.add(new HttpClientUtils.FormDataEntity("dcId", mcUploadFileDto.getDcid()));
        formDatas.add(new HttpClientUtils.FormDataEntity("keys", mcUploadFileDto.getKeys()));
        formDatas.add(new HttpClientUtils.FormDataEntity("destPath", mcUploadFileDto.getDestPath()));
        formDatas.add(new HttpClientUtils.FormDataEntity("name", fileName));

        formDatas.add(new HttpClientUtils.FormDataEntity("servertype", mcUploadFileDto.getServerType()));
        formDatas.add(new HttpClientUtils.FormDataEntity("fileserverpath", mcUploadFileDto.getFileServerPath()));
        // The boolean is sent as the text "true" or "false".
        formDatas.add(new HttpClientUtils.FormDataEntity("needupdate", mcUploadFileDto.isNeedUpdate() + ""));

        String url = mcServer + mcApi;
        log.info(String.format("uploadStaticFile url:%s, formData:%s", url, mcUploadFileDto.toString()));

        Integer connTimeout = getCustonmParam("mcupload_connectionTimeout");
        Integer readTimeout = getCustonmParam("mcupload_readTimeout");

        String response;

        // Both timeouts must be configured to be used. If only one is set, the overload without
        // timeouts is called.
        if (connTimeout != null && readTimeout != null) {
            response = HttpClientUtils.postFormData(mcServer + mcApi, getHeader(accessToken), formDatas, connTimeout, readTimeout);
        } else {
            response = HttpClientUtils.postFormData(mcServer + mcApi, getHeader(accessToken), formDatas);
        }

        log.info("uploadStaticFile response:" + response);

        if (StringUtils.isBlank(response)) {
            throw new KDException(new ErrorCode("fail", "upload fail, response is empty"));
        }

        Map<String, Object> map = SerializationUtils.fromJsonString(response, Map.class);
        Object status = map.get("status");
        // The status is read through its string form, so JSON true and the string "true" in any
        // case both count as success. Anything else, including a missing status, is a failure.
        if (status != null && Boolean.parseBoolean(status.toString())) {
            return true;
        } else {
            String message = "upload fail, status is false";
            Object messageObj = map.get("message");
            if (messageObj != null) {
                // The server's message, when present, replaces the generic text in the thrown
                // error.
                message = messageObj.toString();
            }
            throw new KDException(new ErrorCode("fail", message));
        }
    }

    private static Integer getCustonmParam(String key) {
        try {
            CustomParam customParam = new CustomParam();
            customParam.getSearchKeySet().add(key);

            Map<String, String> map = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
            if (map == null || map.get(key) == null) {
                return null;
            }

            // A non-numeric value throws NumberFormatException, which is caught below, so a bad
            // setting behaves like an absent one.
            return Integer.parseInt(map.get(key));
        } catch (Exception e) {
            log.info("getCustonmParam error", e);
            return null;
        }
    }

    private static Map<String, String> getHeader(String accessToken) {
        Map<String, String> header = new HashMap<>(2);
        // The token goes in a custom "accessToken" header, together with api=true.
        header.put("accessToken",accessToken);
        header.put("api", "true");

        return header;
    }
}
