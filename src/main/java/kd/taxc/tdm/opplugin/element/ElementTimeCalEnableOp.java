/*
 * Registers ElementTimeCalEnableValidator on the operation and asks for the startdate, enddate,
 * element, org and name fields to be loaded so they can be read during validation.
 */
package kd.taxc.tdm.opplugin.element;

import java.util.Arrays;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class ElementTimeCalEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // addAll appends to the framework's key list rather than replacing it, so fields requested
        // elsewhere stay loaded.
        e.getFieldKeys().addAll(Arrays.asList("startdate", "enddate", "element", "org", "name"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new ElementTimeCalEnableValidator());
    }
}
