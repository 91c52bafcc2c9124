/*
 * Adjusts car tax source data before each record is imported. It first checks that the record's
 * organization number belongs to an audited, usable tax organization and logs a message if it does
 * not. For every entry whose tax deduction has the number 12129999 and a non-empty name, it finds
 * which of two localized keywords the name contains. It then looks up tpo_taxdeduction records
 * with that number whose parent deduction number is 011, and writes the id of the first record
 * whose name contains the same keyword onto the entry. After that it defers to the parent plug-in.
 */
package kd.taxc.tdm.opplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.license.ExtendIImportPlugin;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.util.StringUtil;

/**
 * 汽车税源信息引入
 *
 **/
public class CarTaxImportPlugin extends ExtendIImportPlugin {
    /**
     * The order is fixed by the array, with the getQt text before the getJy text. A name that
     * contains both keywords therefore matches the getQt one.
     */
    private static final String[] keys = new String[]{getQt(), getJy()};

    private static String getJy() {
        return ResManager.loadKDString("警用", "CarTaxImportPlugin_0", "taxc-tdm-opplugin", new Object[0]);
    }

    private static String getQt() {
        return ResManager.loadKDString("其他", "CarTaxImportPlugin_1", "taxc-tdm-opplugin", new Object[0]);
    }

    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
        JSONObject org = (JSONObject) data.get("org");
        if (org != null && StringUtils.isNotEmpty(org.getString("number"))) {
            // 校验是否为已审核税务组织
            if(!TaxcMainDataServiceHelper.isTaxcMainByOrgNum(org.getString("number")).isSuccess()){
                // This only appends a log entry. The method carries on with the entries and still
                // returns the parent's result.
                importlogs.add(new ImportLogger.ImportLog(String.format(ResManager.loadKDString("税务组织未审核或不可用，无法引入数据：编码%s。", "CarTaxImportPlugin_2", "taxc-tdm-opplugin", new Object[0]), org.get("number"))));
            }
        }
        JSONArray entryentity = (JSONArray) data.get("entryentity");
        if (entryentity != null) {
            for (Object o : entryentity) {
                JSONObject jsonObject = (JSONObject) o;
                JSONObject taxdeduction = (JSONObject) jsonObject.get("taxdeduction");
                if (taxdeduction != null) {
                    String number = taxdeduction.getString("number");
                    String name = taxdeduction.getString("name");
                    // Only the 12129999 deduction with a name is resolved here. Every other entry
                    // is left exactly as imported.
                    if("12129999".equals(number) && StringUtil.isNotEmpty(name)) {
                         Optional<String> first = Arrays.stream(keys).filter(keyword -> name.contains(keyword)).findFirst();
                         // A name that contains neither keyword leaves the entry's deduction
                         // without an id.
                         if (!first.isPresent()) {
                             continue;
                         }
                         String key = first.get();
                        // The QFilter and() form with a field, operator and value adds the parent
                        // deduction number condition to the number match.
                        QFilter filter = new QFilter("number", "=", number).and("taxdeduction.number", "=", "011");
                        DynamicObjectCollection deductions = QueryServiceHelper.query("tpo_taxdeduction", "id,name,number,deductiontype", filter.toArray());
                        if (EmptyCheckUtils.isNotEmpty(deductions)) {
                            Optional<DynamicObject> object = deductions.stream().filter(item -> item.getString("name").contains(key)).findFirst();
                            if (object.isPresent()) {
                                // Only the id is written into the imported deduction object. Its
                                // number and name stay as they were.
                                taxdeduction.put("id", object.get().get("id"));
                            }
                        }

                    }
                }
            }
        }
        return super.beforeImportData(data, option, importlogs);
    }

}
