/*
 * Writes one operation-log entry per deleted solid-waste bill after the delete transaction, using
 * the bill number in the message. Loading billno during property preparation makes it available
 * when the log text is built.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;

/**
 * 固体废物删除操作监听
 */
public class SolidWasteBillDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Without this key the bill number would not be loaded on the entities passed to
        // afterExecuteOperationTransaction.
        e.getFieldKeys().add("billno");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String operateName = ResManager.loadKDString("删除", "SolidWasteBillDeleteOp_0", "taxc-tdm-opplugin");
            // The localized template's %s is filled with each bill's number, giving one log line
            // per bill.
            String operateDescription = String.format(ResManager.loadKDString("编号%s，删除成功。", "SolidWasteBillDeleteOp_1", "taxc-tdm-opplugin"), dataEntity.getString("billno"));
            // 保存操作记录日志
            OperatorDialogUtils.operateDialog("ccxws", "tdm_solid_waste_info", operateName, operateDescription);
        }
    }
}
