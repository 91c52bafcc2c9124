/*
 * Registers one anonymous validator for the clearing unit unaudit operation. Its validate body is
 * empty, so it never adds an error message.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 清算单元反审核
 *
 **/
public class ClearingUnitUnauditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
            }
        });
    }
}
