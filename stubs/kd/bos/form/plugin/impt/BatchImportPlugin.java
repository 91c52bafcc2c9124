// Stand-in for the platform: the base of batch import plug-ins, which saves the rows it is given.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.Json;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BatchImportPlugin {
    protected ImportContext ctx;

    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    public String getDefaultKeyFields() {
        return null;
    }

    protected int getBatchImportSize() {
        return 100;
    }

    protected boolean isForceBatch() {
        return false;
    }

    /** Gives each row that matches a stored row by the key fields that row's id, when the import overrides. */
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        Object importType = ctx.getOption().get("importtype");
        if (StringUtils.isBlank(getDefaultKeyFields()) || !("override".equals(importType) || "overridenew".equals(importType))) {
            return;
        }
        for (ImportBillData billdata : billdatas) {
            List<QFilter> filters = new ArrayList<>();
            for (String key : getDefaultKeyFields().split(",")) {
                Object value = billdata.getData().get(key);
                filters.add(value instanceof Map ? new QFilter(key + ".number", "=", ((Map<?, ?>) value).get("number"))
                        : new QFilter(key, "=", Json.toValue(key, value)));
            }
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(ctx.getEntityName(), "id", filters.toArray(new QFilter[0]));
            if (stored != null) {
                billdata.getData().put("id", stored.getPkValue());
            }
        }
    }

    /** Stores every row left after beforeSave as a row of the import's entity. */
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        beforeSave(rowdatas, logger);
        List<DynamicObject> rows = new ArrayList<>();
        for (ImportBillData rowdata : rowdatas) {
            rows.add(Json.toObject(ctx.getEntityName(), rowdata.getData()));
        }
        return ApiResult.success(SaveServiceHelper.save(rows.toArray(new DynamicObject[0])));
    }

    /** Hands the rows to save() as the platform does; true when it took them in batches. */
    public boolean importData(List<ImportBillData> rowdatas, ImportLogger logger) {
        boolean batch = isForceBatch() || rowdatas.size() > getBatchImportSize();
        int size = batch ? getBatchImportSize() : 1;
        for (int from = 0; from < rowdatas.size(); from += size) {
            save(new ArrayList<>(rowdatas.subList(from, Math.min(rowdatas.size(), from + size))), logger);
        }
        return batch;
    }
}
