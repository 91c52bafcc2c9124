/*
 * Registers TaxOrgValidator for the operation and adds its taxorg field to the loaded properties,
 * so that the validator's read of that field has data.
 */
package kd.taxc.tdm.opplugin.liquor;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class TaxOrgValidatorOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new TaxOrgValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add(TaxOrgValidator.ORG_KEY);
    }
}
