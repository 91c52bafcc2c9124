/*
 * Adds ItemMappingEnableValidator after the base class's validators, so each bill being enabled is
 * checked by it.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 项目映射关系启用
 */
public class ItemMappingEnableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new ItemMappingEnableValidator());
    }
}
