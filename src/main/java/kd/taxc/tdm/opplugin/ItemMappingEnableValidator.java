/*
 * Stops records from being saved when another enabled tdm_item_mapping record has the same number
 * and datasrc, or when the batch itself repeats a number/datasrc pair. A set of keys built during
 * the loop catches repeats inside the batch. Only the first record with a given key is checked
 * against the database; later repeats fail at once. All errors are fatal.
 */
package kd.taxc.tdm.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemMappingEnableValidator extends AbstractValidator {
    private static final String ENTITY_NAME = "tdm_item_mapping";

    @Override
    public void validate() {
        // Holds the keys already seen in this batch. It lives for one validate call only.
        Set<String> seenKeys=new HashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyo = dataEntity.getDataEntity();
            Object id = dyo.getPkValue();
            String number = dyo.getString("number");
            String datasrc = dyo.getString("datasrc");
            // For example, number A01 with datasrc X gives A01$$X. A null value becomes the text
            // null in the key.
            String key=number + "$$" + datasrc;
            //先检查本次传参是否包含重复数据
            if(seenKeys.contains(key)){
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("存在相同编码和集成系统的已启用的项目映射关系，不允许重复启用。", "ItemMappingEnableOp_1", "taxc-tdm-opplugin"));
            }else {
                seenKeys.add(key);

                QFilter filterNumber = new QFilter("number", "=", number);
                QFilter filterDatasrc = new QFilter("datasrc", "=", datasrc);
                QFilter filterEnable = new QFilter("enable", "=", true);
                // Leaves out the record's own row, so a record that is already enabled does not
                // match itself.
                QFilter filterExcludeSelf = new QFilter("id", "!=", id);
                QFilter[] filters = new QFilter[]{filterNumber.and(filterDatasrc).and(filterEnable).and(filterExcludeSelf)};
                // Runs one exists query for each distinct key in the batch.
                boolean exists = QueryServiceHelper.exists(ENTITY_NAME, filters);

                //查出是否存在相同编码和集成系统的已启用的项目映射关系
                if (exists) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("存在相同编码和集成系统的已启用的项目映射关系，不允许重复启用。", "ItemMappingEnableOp_1", "taxc-tdm-opplugin"));
                }
            }
        }
    }
}
