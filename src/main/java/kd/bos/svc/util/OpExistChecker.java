/*
 * Checks whether an entity defines an operation of a given type. It scans the entity's serialized
 * operation metadata and shows an error notification on the view when nothing matches. A null
 * opType or any exception yields TRUE; only a finished scan with no match yields FALSE.
 */
package kd.bos.svc.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.sdk.annotation.SdkInternal;

public class OpExistChecker {

	private static final String BOS_SVC_COMMON = "bos-svc-common";
	private static Log logger = LogFactory.getLog(OpExistChecker.class);

	/**
	 * 实体配置中的操作是否存在。
	 * 
	 * @return true：不确定或存在，false：不存在。
	 */
	@SdkInternal
	public static Boolean check(String entityNum, String opType, IFormView view) {
		try {
			if (opType == null) {
				logger.warn("OpExistChecker.check opType is null ");
				return Boolean.TRUE;
			}

			List<String> opMetaList = ServiceFactory.getService(MetadataService.class)
					.loadEntityAllOperationMeta(entityNum);

			for (String opMetaString : opMetaList) {
				Map<String, Object> op = SerializationUtils.fromJsonString(opMetaString, Map.class);
				// Each metadata string is parsed as a JSON map and matched on its type field.
				if (opType.equals(op.get("type"))) {
					return Boolean.TRUE;
				}
			}

			String errorTips = String.format(ResManager.loadKDString("实体%1$s上没有没有编码为%2$s的操作",
					"EntityMetadataProvider_2", BOS_SVC_COMMON), entityNum, opType);
			// The notification is shown only on the FALSE path, so callers do not need to report
			// the missing operation themselves.
			view.showErrorNotification(errorTips);
			return Boolean.FALSE;

		} catch (Exception e) {
			// Errors are logged and treated as "exists", so a metadata failure does not block the
			// caller.
			logger.error("OpExistChecker.check error : " + e);
			return Boolean.TRUE;
		}
	}

}
