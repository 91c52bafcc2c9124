/*
 * Blocks an operation on any bill that already has downstream bills generated from it, and the
 * error text says that deletion is not allowed. onAddValidators registers the inner validator,
 * which asks the bill-flow tracker for the target bills of each bill. onPreparePropertys loads the
 * tax org and bill number fields, which the validator reads only to build its error message.
 */
package kd.taxc.tdm.opplugin.liquor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class DelInPushValidatorOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The validator is a non-static inner class, so each instance is tied to this plug-in
        // instance.
        e.addValidator(new InPushValidator());
    }


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without these keys the two fields may not be loaded, and the error message could not
        // show the org name or bill number.
        e.getFieldKeys().add(InPushValidator.ORG_KEY);
        e.getFieldKeys().add(InPushValidator.BILLNO_KEY);
    }

    class InPushValidator extends AbstractValidator {
        public static final String ORG_KEY = "taxorg";
        public static final String BILLNO_KEY = "billno";
        @Override
        public void validate() {
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                // Each bill is looked up on its own with a one-element id set, so one tracker call
                // runs per bill.
                Set<Object> billIds = new HashSet<>(1);
                DynamicObject currentObj = dataEntity.getDataEntity();
                // The entity type's name serves as the source entity number that the tracker
                // searches from.
                String sourceEntityNumber = currentObj.getDataEntityType().getName();
                billIds.add(dataEntity.getBillPkId());
                // The bill's primary key must be a Long, because the set is copied into a Long
                // array.
                Map<String,HashSet<Long>> targetBills=BFTrackerServiceHelper.findTargetBills(sourceEntityNumber, billIds.toArray(new Long[0]));
                // Any non-empty result means at least one downstream bill exists, so this bill is
                // rejected. The message shows the tax org name (empty when unset) and the bill number.
                if (targetBills.size()>0){
                    DynamicObject org = currentObj.getDynamicObject(ORG_KEY);
                    String billno = currentObj.getString(BILLNO_KEY);
                    addErrorMessage(dataEntity, ResManager.loadKDString("“%1$s”“%2$s”：已生成下游单据，不允许删除。", "DelInPushValidatorOp_0", "taxc-tdm-opplugin", org == null ? "" : org.getString("name"), billno));
                }
            }
        }
    }
}
