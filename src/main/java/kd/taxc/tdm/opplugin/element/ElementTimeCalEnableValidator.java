/*
 * Rejects a scheme when any of its element–org pairs is already held by another scheme, or by an
 * earlier record in the same batch. For each record it loads schemes through
 * ElementTimeCalBussiness.loadValidTimeCal for the record's start and end dates. It builds a map
 * keyed by element id and org id that holds display names. It then checks the record's own
 * element-by-org cross product against that map. Each conflict adds an error naming the scheme,
 * org and element already holding the pair.
 */
package kd.taxc.tdm.opplugin.element;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.tdm.business.element.ElementTimeCalBussiness;

public class ElementTimeCalEnableValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] entities = this.getDataEntities();
        // This map spans the whole batch, so two schemes enabled together that share an
        // element-org pair also conflict with each other. Stored schemes go only into each
        // record's own checkMap, as they are loaded for that record's date range.
        Map<String, Map<String, String>> recordMap = new HashMap<>(16);
        for (ExtendedDataEntity dataEntity : entities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // Records whose enable field already reads "1" are skipped without any check.
            if ("1".equals(dynamicObject.getString("enable"))) {
                continue;
            }
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("elemententity");
            // A record with no element rows or no org rows has no pairs to claim, so it is skipped
            // and adds nothing to recordMap.
            if (ObjectUtils.isEmpty(dynamicObjectCollection)) {
                continue;
            }
            DynamicObjectCollection orgObjectCollection = dynamicObject.getDynamicObjectCollection("orgentity");
            if (ObjectUtils.isEmpty(orgObjectCollection)) {
                continue;
            }
            Date startdate = dynamicObject.getDate("startdate");
            Date enddate = dynamicObject.getDate("enddate");
            //查询全部未停用的方案
            DynamicObject[] dynamicObjects = ElementTimeCalBussiness.loadValidTimeCal(startdate, enddate);
            // A fresh copy is made for each record. Stored schemes loaded for this record's dates
            // land only in checkMap, so they never reach recordMap and are never checked against
            // another record with a different date range.
            Map<String, Map<String, String>> checkMap = new HashMap<>(recordMap);
            //不为空，不停用，判断有效期范围是否已维护关系：方案-纳税组织-要素
            if (ObjectUtils.isNotEmpty(dynamicObjects)) {
                for (DynamicObject dyn : dynamicObjects) {
                    // The stored version of the record itself is excluded by id, so a saved scheme
                    // does not clash with its own rows.
                    if (dynamicObject.getLong("id") != dyn.getLong("id")) {
                        DynamicObjectCollection elemententity = dyn.getDynamicObjectCollection("elemententity");
                        DynamicObjectCollection orgentity = dyn.getDynamicObjectCollection("orgentity");
                        for (DynamicObject element : elemententity) {
                            long elementId = element.getLong("element.id");
                            for (DynamicObject org : orgentity) {
                                Map<String, String> tempMap = new HashMap<>(16);
                                tempMap.put("orgName", org.getString("org.name"));
                                tempMap.put("planName", dyn.getString("name"));
                                tempMap.put("elementName", element.getString("element.name"));
                                // The key is elementId_orgId, so element 101 in org 7 gives
                                // "101_7". If two stored schemes hold the same pair, the one put
                                // last is the one named in the message.
                                checkMap.put(elementId + "_" + org.getLong("org.id"), tempMap);
                            }
                        }
                    }
                }
            }
            for (DynamicObject dyn : dynamicObjectCollection) {
                for (DynamicObject org : orgObjectCollection) {
                    //方案判断: 方案-纳税组织-要素组合唯一
                    String tempKey = dyn.getString("element.id") + "_" + org.getString("org.id");
                    // The first time a pair appears it is claimed in both maps. A later row of
                    // this record, or a later record in the batch, with the same pair then reaches
                    // the error. A pair repeated within one record reports this record's own name.
                    if (!checkMap.containsKey(tempKey)) {
                        Map<String, String> tempMap = new HashMap<>(16);
                        tempMap.put("orgName", org.getString("org.name"));
                        tempMap.put("planName", dynamicObject.getString("name"));
                        tempMap.put("elementName", dyn.getString("element.name"));
                        checkMap.put(tempKey, tempMap);
                        recordMap.put(tempKey, tempMap);
                        continue;
                    }
                    // One error is added per clashing pair, so a single record can collect several
                    // messages.
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("方案“%1$s”中已维护“%2$s”税务组织“%3$s”元素，请重新维护。", "ElementTimeCalSaveValidator_0", "taxc-tdm-opplugin", new Object[0]),
                            checkMap.get(tempKey).get("planName"), checkMap.get(tempKey).get("orgName"), checkMap.get(tempKey).get("elementName")));
                }
            }

        }
    }
}
