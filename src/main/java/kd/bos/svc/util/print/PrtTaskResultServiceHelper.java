/*
 * Saves and loads print task results. Temporary tasks are kept as JSON in the "CachePrtRegion"
 * distributed cache for 7200 seconds; other tasks are rows of bos_print_result, with
 * bos_print_result_detail entries for their files. Readers either try the cache and then the
 * database, or pick one store by the temp flag. loopGetPrtResult polls the cache until a task and
 * its attachment appear or time runs out. Task ids must be numeric on the database path, because
 * they double as primary keys.
 */
package kd.bos.svc.util.print;

import java.util.Date;
import java.util.List;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.util.print.PrtTaskResult.Attach;

public class PrtTaskResultServiceHelper {

    private static Log log = LogFactory.getLog(PrtTaskResultServiceHelper.class);
    private static DistributeSessionlessCache distributeCache = AclAdapter.getCacheService()
            .getDistributeSessionlessCache("CachePrtRegion");
    /**
     * Entity for the task header; the detail name is also the key of the entry collection inside
     * it.
     */
    private static final String PRTRESULT_FORMID = "bos_print_result";
    private static final String PRTRESULT_DETAIL_FORMID = "bos_print_result_detail";

    /**
     * 获取打印任务信息，先从缓存中读取，如未读取到再查数据库
     *
     * @param taskId 任务id
     */
    public static PrtTaskResult getPrtResult(String taskId) {
        // For a numeric id this never returns null: a miss in both stores yields a result that
        // holds only the task id.
        PrtTaskResult prtTaskResult = getPrtResultFromCache(taskId);
        if (prtTaskResult == null) {
            prtTaskResult = getPrtResultFromDb(taskId);
        }
        return prtTaskResult;
    }

    public static PrtTaskResult getPrtResult(String taskId, boolean isTemp) {
        if (isTemp) {
            return getPrtResultFromCache(taskId);
        } else {
            return getPrtResultFromDb(taskId);
        }
    }

    public static Tuple<PrtTaskResult, Attach> loopGetPrtResult(String attachId, long loopTimeMillis) {
        PrtTaskResult prtResult = null;
        Attach attach = null;
        long startTime = System.currentTimeMillis();
        int tryNum = 0;

        // The id serves both as the cached task key and as the attachment id searched inside that
        // task. While no task is cached, each wait grows by 100 ms per try, capped at 1000 ms:
        // 100, 200, ..., 1000, 1000. Whatever was last seen is returned, so either element can be
        // null on timeout.
        while (System.currentTimeMillis() - startTime < loopTimeMillis) {
            prtResult = PrtTaskResultServiceHelper.getPrtResult(attachId, true);
            // 如果任务都没有, 那么就需要轮询递增等待
            tryNum++;
            if (prtResult == null) {
                try {
                    // An interrupt is only logged; the loop keeps going until the time limit.
                    Thread.sleep(Math.min(100 * tryNum, 1000));
                } catch (InterruptedException e) {
                    log.error(e);
                }
                continue;
            }
            attach = prtResult.getAttach().stream().filter(f -> attachId.equals(f.getAttachId())).findAny()
                    .orElse(null);
            if (attach != null) {
                // 拿到目标
                break;
            }
        }
        return Tuple.create(prtResult, attach);
    }

    /**
     * 保存打印任务信息，临时文件/预览打印存缓存，正式存至数据库
     *
     * @param prtTaskResult 打印任务信息
     */
    public static void savePrtResult(PrtTaskResult prtTaskResult) {
        // Temp tasks are written only to the cache, keyed by task id, and never reach the
        // database.
        if (prtTaskResult.isTemp()) {
            // 临时文件写入缓存
            distributeCache.put(prtTaskResult.getTaskId(), SerializationUtils.toJsonString(prtTaskResult), 7200);
            return;
        }

        String taskId = prtTaskResult.getTaskId();
        long pkId = Long.parseLong(taskId);
        // An existing row keeps its header fields and only gets new detail entries appended. A new
        // row takes its header from the task, with the optional text fields set only when they are
        // non-blank.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(pkId, PRTRESULT_FORMID);
        if (obj == null) {
            obj = BusinessDataServiceHelper.newDynamicObject(PRTRESULT_FORMID);
            obj.set("id", pkId);
            obj.set("taskid", taskId);
            obj.set("creator", prtTaskResult.getUserId());
            obj.set("org", prtTaskResult.getOrgId());
            obj.set("createtime", new Date());
            obj.set("appid", prtTaskResult.getAppId());
            obj.set("formid", prtTaskResult.getFormId());
            obj.set("disktype", prtTaskResult.getDiskType());
            if (!StringUtils.isBlank(prtTaskResult.getTaskName())) {
                obj.set("taskname", prtTaskResult.getTaskName());
            }
            if (!StringUtils.isBlank(prtTaskResult.getExtType())) {
                obj.set("exptype", prtTaskResult.getExtType());
            }
            if (!StringUtils.isBlank(prtTaskResult.getServiceN())) {
                obj.set("servicen", prtTaskResult.getServiceN());
            }
            if (!StringUtils.isBlank(prtTaskResult.getPrinter())) {
                obj.set("printer", prtTaskResult.getPrinter());
            }
            if (!StringUtils.isBlank(prtTaskResult.getStatus())) {
                obj.set("status", prtTaskResult.getStatus());
            }
        }

        DynamicObjectCollection cols = obj.getDynamicObjectCollection(PRTRESULT_DETAIL_FORMID);
        //设置子分录
        List<Attach> detailList = prtTaskResult.getAttach();
        if (detailList != null && detailList.size() > 0) {
            // Entry seq continues after the stored entries: with 2 stored and 3 new, seq becomes
            // 3, 4 and 5.
            int size = cols.size() + 1;
            MainEntityType dataEntityType = (MainEntityType) obj.getDataEntityType();
            EntityType entityType = dataEntityType.getAllEntities().get(PRTRESULT_DETAIL_FORMID);
            for (Attach detail : detailList) {
                DynamicObject entryObj = new DynamicObject(entityType, null);
                entryObj.set("seq", size);
                entryObj.set("filename", detail.getFileName());
                entryObj.set("filepath", detail.getFilePath());
                entryObj.set("filetype", detail.getFileType());
                entryObj.set("source", detail.getSource());
                cols.add(entryObj);
                size++;
            }
        }
        // 在独立的新事务中保存
        try (TXHandle txHandle = TX.requiresNew()) {
            SaveServiceHelper.save(new DynamicObject[]{obj});
        }
    }

    /**
     * 从缓存读取打印任务信息
     *
     * @param taskId 任务id
     */
    private static PrtTaskResult getPrtResultFromCache(String taskId) {
        String json = distributeCache.get(taskId);
        if (StringUtils.isNotBlank(json)) {
            PrtTaskResult printReult = SerializationUtils.fromJsonString(json, PrtTaskResult.class);
            // Anything found in the cache is a temp task, so the flag is forced on after parsing.
            printReult.setTemp(true);
            return printReult;
        }
        return null;
    }

    /**
     * 从数据库读取打印任务信息
     */
    private static PrtTaskResult getPrtResultFromDb(String taskId) {
        PrtTaskResult prtTaskResult = new PrtTaskResult();
        prtTaskResult.setTaskId(taskId);
        long pkId = Long.parseLong(taskId);
        // When there is no row, the bare task id is returned rather than null; each detail entry's
        // id becomes the attachment id.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(pkId, PRTRESULT_FORMID);
        if (obj == null) {
            return prtTaskResult;
        }
        prtTaskResult.setFormId(obj.getString("formid"));
        prtTaskResult.setAppId(obj.getString("appid"));
        // Org and creator are read through their _id columns and turned into strings, so a missing
        // value becomes the text "null".
        prtTaskResult.setOrgId(String.valueOf(obj.get("org_id")));
        prtTaskResult.setUserId(String.valueOf(obj.get("creator_id")));
        prtTaskResult.setDiskType(obj.getString("disktype"));
        prtTaskResult.setTaskName(obj.getString("taskname"));

        prtTaskResult.setExtType(obj.getString("exptype"));
        prtTaskResult.setServiceN(obj.getString("servicen"));
        prtTaskResult.setPrinter(obj.getString("printer"));
        prtTaskResult.setStatus(obj.getString("status"));

        DynamicObjectCollection collection = obj.getDynamicObjectCollection(PRTRESULT_DETAIL_FORMID);
        Attach attach;
        for (DynamicObject entry : collection) {
            attach = new Attach();
            String filepath = entry.getString("filepath");
            attach.setFilePath(filepath);
            attach.setAttachId(String.valueOf(entry.get("id")));
            attach.setSource(entry.getString("source"));
            attach.setFileName(entry.getString("filename"));
            prtTaskResult.addAttach(attach);
        }
        return prtTaskResult;
    }


}
