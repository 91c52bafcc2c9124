/*
 * Blocks a scheme whose element–org pairs are already held by another scheme returned by
 * loadValidTimeCal for the record's start and end dates. Each record gets its own map of stored
 * pairs keyed elementId_orgId. Records in one batch are never compared with each other, and the
 * record's own pairs are never added to the map.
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

public class ElementTimeCalSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] entities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : entities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("elemententity");
            if (ObjectUtils.isEmpty(dynamicObjectCollection)) {
                continue;
            }
            DynamicObjectCollection orgObjectCollection = dynamicObject.getDynamicObjectCollection("orgentity");
            if (ObjectUtils.isEmpty(orgObjectCollection)) {
                continue;
            }
            // The map is rebuilt for every record, so nothing carries over between records in the
            // batch.
            Map<String, Map<String, String>> recordMap = new HashMap<>(16);
            Date startdate = dynamicObject.getDate("startdate");
            Date enddate = dynamicObject.getDate("enddate");
            //查询全部未停用的方案
            DynamicObject[] dynamicObjects = ElementTimeCalBussiness.loadValidTimeCal(startdate, enddate);
            // When no schemes come back for these dates, there is nothing to clash with and the
            // record passes.
            if (ObjectUtils.isEmpty(dynamicObjects)) {
                continue;
            }

            //有效期范围已维护关系：方案-纳税组织-要素
            for (DynamicObject dyn : dynamicObjects) {
                // Skips the stored copy of the record being validated, matched by id.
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
                            // The key takes the form "101_7" for element 101 and org 7. When
                            // several stored schemes hold the same pair, the last one put is the
                            // one reported.
                            recordMap.put(elementId + "_" + org.getLong("org.id"), tempMap);
                        }
                    }
                }
            }

            for (DynamicObject dyn : dynamicObjectCollection) {
                for (DynamicObject org : orgObjectCollection) {
                    //方案判断: 方案-纳税组织-要素组合唯一
                    String tempKey = dyn.getString("element.id") + "_" + org.getString("org.id");
                    // Only stored schemes are in the map, so an element–org pair repeated within
                    // this record's own rows passes here.
                    if (!recordMap.containsKey(tempKey)) {
                        continue;
                    }
                    // Each clashing pair adds its own error, naming the stored scheme, org and
                    // element.
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("方案“%1$s”中已维护“%2$s”税务组织“%3$s”元素，请重新维护。", "ElementTimeCalSaveValidator_0", "taxc-tdm-opplugin", new Object[0]),
                            recordMap.get(tempKey).get("planName"), recordMap.get(tempKey).get("orgName"), recordMap.get(tempKey).get("elementName")));
                }
            }

        }
    }
}
