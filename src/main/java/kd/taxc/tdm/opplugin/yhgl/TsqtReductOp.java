/*
 * Validates each record of the operation before it runs. For each record, the first failing check
 * adds a fatal error and the later checks are skipped. First the start and end dates must pass the
 * service's date check, then at least one of three amounts must be nonzero, and finally the
 * service's data check must return a blank message.
 */
package kd.taxc.tdm.opplugin.yhgl;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tdm.business.yhgl.TsqtReductService;

public class TsqtReductOp extends AbstractOperationServicePlugIn {
	private TsqtReductService service = new TsqtReductService();

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity dataEntity : this.dataEntities) {
					DynamicObject data = dataEntity.getDataEntity();
					BigDecimal zzjytysb = data.getBigDecimal("zzjytysb");
					BigDecimal djsybnysry = data.getBigDecimal("djsybnysry");
					BigDecimal jdlkpkrk = data.getBigDecimal("jdlkpkrk");
					// When validDate returns false, only the date error is added for this record.
					boolean dateCheck = service.validDate(data.getDate("startdate"), data.getDate("enddate"));
					if(!dateCheck) {
						addFatalErrorMessage(dataEntity, ResManager.loadKDString("请选择一个完整月份", "TsqtReductOp_0", "taxc-tdm-opplugin", new Object[0]));
					}else if(BigDecimal.ZERO.compareTo(zzjytysb) == 0 &&
							BigDecimal.ZERO.compareTo(djsybnysry) ==  0 &&
							BigDecimal.ZERO.compareTo(jdlkpkrk) ==  0) {
						// Reached only when all three amounts equal zero under compareTo, which
						// ignores scale, so 0.00 also counts as zero.
						addFatalErrorMessage(dataEntity, ResManager.loadKDString("定额扣除标准金额数据不为0。", "TsqtReductOp_1", "taxc-tdm-opplugin", new Object[0]));
					}else {
						// A blank or null message means the record passes; any other text becomes
						// its fatal error.
						String msg = service.checkData(data);
						if(StringUtils.isNotBlank(msg)) {
							addFatalErrorMessage(dataEntity, msg);
						}
					}
				}
			}
		});
	}
}
