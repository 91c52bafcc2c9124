/*
 * Adds RdWorkHoursDetailImportValidator after the base class's validators, so every bill in the
 * operation is checked by it.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 研发项目编码工时记录明细引入保存
 */
public class RdWorkHoursDetailImportOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new RdWorkHoursDetailImportValidator());
    }
}
