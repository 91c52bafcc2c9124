/*
 * Validates and prepares imported accounting-subject rows before the batch import framework saves
 * them, with organization and number as the record key. For each row, beforeSave logs a failure
 * and removes the row if its number is blank, its organization is missing or its validity period
 * is inverted. Missing dates are filled with wide defaults before the period check. getFilter then
 * builds a tdm_account query for the same organization, matching either the same number with an
 * overlapping period or the row's parent number. That result decides whether a "new" import
 * collides with an existing record, and it turns the parent number into an id reference. Rows that
 * pass get a source-system label and go on to the base class's save preparation through
 * doBeforeSave.
 */
package kd.taxc.tdm.opplugin.account;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;

public class AccountImportPlugin extends BatchImportPlugin {

    /**
     * Key fields for matching imported rows to records: the organization together with the subject
     * number.
     */
    @Override
    public String getDefaultKeyFields() {
        return "org,number";
    }


    /**
     * Requests batches of one row from the base class, though beforeSave still loops over whatever
     * list it receives.
     */
    @Override
    protected int getBatchImportSize() {
        return 1;
    }


    @Override
    public void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {

        // Only the value "new" is treated specially below; a missing importtype option makes
        // toString throw a NullPointerException here.
        Map<String, Object> option = ctx.getOption();
        String importType = option.get("importtype").toString();
        // An explicit Iterator lets rejected rows be dropped with it.remove() during the loop, so
        // they never reach the base save.
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData data = it.next();
            int index = data.getStartIndex();

            String number = (String) data.getData().get("number");
            if (StringUtils.isBlank(number)) {
                logger.log(index, ResManager.loadKDString("科目编码不能为空。", "AccountImportPlugin_0", "taxc-tdm-opplugin", new Object[0])).fail();
                it.remove();
                continue;
            }
            if (data.getData().get("org") == null) {
                logger.log(index, ResManager.loadKDString("核算组织不能为空。", "AccountImportPlugin_1", "taxc-tdm-opplugin", new Object[0])).fail();
                it.remove();
                continue;
            }

            // Defaulted dates are written back into the row, so getFilter's overlap query and the
            // saved record use the same bounds.
            Date startdate = data.getData().getDate("startdate");
            if (startdate == null) {
                startdate = DateUtils.stringToDate("1900-01-01");
                data.getData().put("startdate", startdate);
            }
            Date enddate = data.getData().getDate("enddate");
            if (enddate == null) {
                enddate = DateUtils.stringToDate("2099-12-31");
                data.getData().put("enddate", enddate);
            }
            // Equal dates pass; only a start strictly after the end is rejected.
            if (startdate != null && enddate != null && startdate.compareTo(enddate) > 0) {
                logger.log(index, ResManager.loadKDString("失效日期不能早于生效日期。", "AccountImportPlugin_5", "taxc-tdm-opplugin", new Object[0])).fail();
                it.remove();
                continue;
            }

            String orgNumber = (String) ((Map) data.getData().get("org")).get("number");

            List<QFilter> filters = getFilter(data);
            // One query returns both overlapping records with this number and, when a parent is
            // given, the parent record in the same organization.
            DynamicObjectCollection colls = QueryServiceHelper.query("tdm_account", "id,number", filters.toArray(new QFilter[filters.size()]));
            if (colls != null && colls.size() > 0) {
                // Keyed by number; if several records share a number, the merge function keeps the
                // first one returned.
                Map<String, DynamicObject> docmap = colls.stream().collect(Collectors.toMap(a -> a.getString("number"), b -> b, (m, n) -> m));
                // For a "new" import, any overlapping record with the same number is a conflict;
                // other import types let the row through.
                if (docmap.containsKey(number) && "new".equals(importType)) {
                    logger.log(index, String.format(ResManager.loadKDString("核算组织：“%1$s”，科目编码：“%2$s”在日期范围内已存在，请修改。", "AccountImportPlugin_2", "taxc-tdm-opplugin", new Object[0]), orgNumber, number)).fail();
                    it.remove();
                    continue;
                }
                // The parent is found by number within the organization regardless of its validity
                // period, because its filter branch is ORed outside the date condition.
                if (data.getData().get("parent") != null) {
                    String parent = (String) ((Map) data.getData().get("parent")).get("number");

                    if (!docmap.containsKey(parent)) {
                        logger.log(index, ResManager.loadKDString("父级科目不存在,请修改。", "AccountImportPlugin_3", "taxc-tdm-opplugin", new Object[0])).fail();
                        it.remove();
                        continue;
                    }
                    DynamicObject obj = docmap.get(parent);
                    String parentid = obj.getString("id");
                    // The parent's number reference is replaced by an object that names id as the
                    // import property and carries the found record's id.
                    JSONObject parentObj = new JSONObject();
                    parentObj.put("importprop", "id");
                    parentObj.put("id", parentid);
                    data.getData().put("parent", parentObj);
                }
            } else {
                // Nothing matched at all, so a parent that was given cannot exist in this
                // organization.
                if (data.getData().get("parent") != null) {
                    logger.log(index, ResManager.loadKDString("父级科目不存在,请修改。", "AccountImportPlugin_3", "taxc-tdm-opplugin", new Object[0])).fail();
                    it.remove();
                    continue;
                }
            }
            // Each accepted row is stamped with the localized source-system label.
            data.getData().put("sourcesystem", ResManager.loadKDString("苍穹", "AccountImportPlugin_4", "taxc-tdm-opplugin", new Object[0]));
        }
        // Only the rows still in the list after removals are handed to the base implementation.
        doBeforeSave(billdatas, logger);
    }


    /**
     * Forwards to the base class's beforeSave; beforeSave calls it once, after all rows have been
     * checked.
     */
    public void doBeforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
    }

    /**
     * Returns two filters that the query combines with AND: organization-number equality, and a
     * number filter extended in place by the and/or calls below.
     */
    private List<QFilter> getFilter(ImportBillData data) {
        List<QFilter> filters = new ArrayList<>();
        String orgNumber = (String) ((Map) data.getData().get("org")).get("number");

        QFilter orgFilter = new QFilter("org.number", "=", orgNumber);
        filters.add(orgFilter);

        String number = (String) data.getData().get("number");
        QFilter numberFilter = new QFilter("number", "=", number);
        Date startdate = data.getData().getDate("startdate");
        Date enddate = data.getData().getDate("enddate");
        if (startdate != null && enddate != null) {
            // existing records whose validity period overlaps the imported one
            QFilter startFilter = new QFilter("startdate", "<=", startdate).and(new QFilter("enddate", ">=", startdate));
            // This second branch covers an existing period that starts inside the new one.
            // Together with the first branch, any period sharing at least one day with the new one
            // matches. Example: for new days 10..20, existing 5..12 matches the first branch,
            // 15..30 matches the second, and 21..30 matches neither.
            startFilter.or(new QFilter("startdate", ">=", startdate).and(new QFilter("startdate", "<=", enddate)));
            numberFilter.and(startFilter);
        }
        if (data.getData().get("parent") != null) {
            String parentNumber = (String) ((Map) data.getData().get("parent")).get("number");
            // ORed onto the whole number-and-date condition.
            numberFilter.or(new QFilter("number", "=", parentNumber));
        }
        filters.add(numberFilter);
        return filters;
    }
}
