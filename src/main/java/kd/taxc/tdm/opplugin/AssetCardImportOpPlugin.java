/*
 * Rewrites each imported asset tax card row so that its references point at records by id before
 * the platform's batch save runs. For each row it finds the enabled asset master data with the
 * row's asset code under the tax organization of its accounting organization. It then resolves the
 * taxation system and tax area by number. With these it finds an enabled depreciation policy whose
 * entry has the row's class number and whose depreciation type equals the row's tax accounting
 * book, and points the asset class at that entry. Rows whose organization, asset, taxation system
 * or tax area cannot be resolved are left unchanged but still saved. Rows with no matching policy
 * are logged as failures and dropped.
 */
package kd.taxc.tdm.opplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

public class AssetCardImportOpPlugin extends BatchImportPlugin {
    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        // An explicit iterator is used so that a row can be removed with it.remove() while the
        // loop walks the list.
        Iterator<ImportBillData> it = rowdatas.iterator();
        while(it.hasNext()) {
            ImportBillData importBillData = it.next();
            int index = importBillData.getStartIndex();
            JSONObject data = importBillData.getData();
            // Every row is tagged as coming from import, including rows skipped further down.
            data.put("datasource", "import");
            //处理固定资产主数据ID (资产编码、核算组织、主体)
            Object basedata = data.get("assetdata");
            Object assetcode = ((JSONObject) basedata).get("assetcode");
            Object accountorg = data.get("accountorg");
            String number = ((JSONObject) accountorg).getString("number");
            TaxResult<DynamicObject> org = TaxcMainDataServiceHelper.queryTaxcMainByOrgNum(number);
            // No tax organization for this accounting organization number means the row keeps its
            // original references and goes on to save untouched.
            if (!org.isSuccess() || org.getData() == null) {
                //没有主体信息跳过此次循环
                continue;
            }
            DynamicObject orgData = org.getData();
            QFilter q1 = new QFilter("assetcode", "=", assetcode);
            QFilter q2 = new QFilter("taxorg", "=", orgData.get("taxorg.id"));
            // The enable filter q6 is reused below, so the policy lookup also requires an enabled
            // record.
            QFilter q6 = new QFilter("enable", "=", "1");
            DynamicObject asset = BusinessDataServiceHelper.loadSingle("tdm_asset_data", "id", q1.and(q2).and(q6).toArray());
            if (asset == null) {
                //未找到对应资产主数据，跳过此次循环
                continue;
            }
            Object id = asset.get("id");
            // Sets importprop to "id" together with the id value, so the asset data reference is
            // matched on the id found here and not on the row's original key.
            if (id != null) {
                ((JSONObject) basedata).remove("importprop");
                ((JSONObject) basedata).put("importprop", "id");
                ((JSONObject) basedata).put("id", id);
            }
            //处理税务折旧分录ID
            basedata = data.get("taxassetclass");
            Object classnumber = ((JSONObject) basedata).get("classnumber");
            Object taxationsys = data.get("taxationsys");
            Object taxationsysNumber = ((JSONObject) taxationsys).get("number");
            DynamicObject taxationsysObj = BusinessDataServiceHelper.loadSingle("bd_taxationsys", "id", new QFilter[] { new QFilter("number", "=", taxationsysNumber)});
            // The primary key is cast to Long, and a missing taxation system yields null, which
            // the next check treats as a skip.
            Long taxationsysId = taxationsysObj == null ? null: (Long) taxationsysObj.getPkValue();
            if (taxationsysId == null) {
                //未找到征税制度信息，跳过此次循环
                continue;
            }

            Object taxarea = data.get("taxarea");
            Object taxareaNumber = ((JSONObject) taxarea).get("number");
            DynamicObject taxareaObj = BusinessDataServiceHelper.loadSingle("bastax_taxareagroup", "id", new QFilter[] { new QFilter("number", "=", taxareaNumber)});
            Long taxareaId = taxareaObj == null? null: (Long) taxareaObj.getPkValue();
            if (taxareaId == null) {
                //未找到税区信息，跳过此次循环
                continue;
            }

            Object taxaccountingbook = data.get("taxaccountingbook");
            QFilter q3 = new QFilter("entryentity.classnumber", "=", classnumber);
            QFilter q4 = new QFilter("taxarea", "=", taxareaId);
            QFilter q5 = new QFilter("taxationsys", "=", taxationsysId);
            QFilter q7 = new QFilter("depreciationtype", "=", taxaccountingbook);
            // The filters combine the class number on the entry, the resolved tax area and
            // taxation system ids, enabled status, and a depreciation type equal to the row's tax
            // accounting book value.
            DynamicObject depreciation = BusinessDataServiceHelper.loadSingle("tpo_yb_depreciation", "id,entryentity,entryentity.classnumber", q3.and(q4).and(q5).and(q6).and(q7).toArray());
            // This is the only lookup failure that logs an error at the row's start index and
            // removes the row, so it never reaches super.save.
            if (depreciation == null) {
                logger.fail().log(index, String.format(ResManager.loadKDString("税务资产类别（编码：%1$s）不存在，请检查配置：税务政策运维>税务折旧>一般折旧政策/加速折旧政策。", "AssetCardImportOpPlugin_0", "taxc-tdm-opplugin", new Object[0]), classnumber));
                it.remove();
                continue;
            }
            //按类别编码查找分录id
            DynamicObjectCollection entryentity = (DynamicObjectCollection) depreciation.get("entryentity");
            Long entryid = null;
            // Takes the first entry whose class number equals the imported one. The comparison
            // uses Object.equals, so the value types must match as well as the text.
            for (DynamicObject entry : entryentity) {
                if(!classnumber.equals(entry.get("classnumber"))) continue;
                entryid = entry.getLong("id");
                break;
            }
            // If no entry matched, the asset class reference keeps whatever import property the
            // row arrived with.
            if(entryid != null) {
                ((JSONObject) basedata).remove("importprop");
                ((JSONObject) basedata).put("importprop", "id");
                ((JSONObject) basedata).put("id", entryid);
            }
        }
        // Only the rows still in the list are passed to the platform save, including rows that
        // were skipped without being rewritten.
        return super.save(rowdatas, logger);
    }
}
