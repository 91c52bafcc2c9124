// Stand-in for the tax cloud's base module: writes operation logs as the store's bos_operationlog rows.
package kd.taxc.bdtaxr.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperatorDialogUtils {

    public static void operateDialog(String appId, String entity, String operateName, String operateDescription) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_operationlog");
        log.set("bizappid", appId);
        log.set("bizobjid", entity);
        log.set("opname", operateName);
        log.set("opdescription", operateDescription);
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
