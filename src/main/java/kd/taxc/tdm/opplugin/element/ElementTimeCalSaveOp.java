/*
 * Attaches ElementTimeCalSaveValidator to the operation so each scheme is checked for element–org
 * pairs already held by other schemes.
 */
package kd.taxc.tdm.opplugin.element;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class ElementTimeCalSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new ElementTimeCalSaveValidator());
    }

}
