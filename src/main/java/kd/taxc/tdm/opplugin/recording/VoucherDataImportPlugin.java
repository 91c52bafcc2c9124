/*
 * Checks and completes the rows of a voucher data import before they are saved. beforeSave runs
 * the parent step first and then walks the rows. A row is logged as failed and removed from the
 * list, so it is not saved, if the adjustment-period flag is missing, if both or neither of the
 * debit and credit amounts are filled, or, on new imports, if an amount is not a number. Surviving
 * rows get the unwritten-off balance on new imports, the chosen subject's name and number, and
 * fixed data-source values.
 */
package kd.taxc.tdm.opplugin.recording;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

public class VoucherDataImportPlugin extends BatchImportPlugin {
	
	@Override
    public String getDefaultKeyFields() {
        // These five fields together form the key the import uses to identify a row.
        return "org,vouchercode,voucherdate,vouchertype,voucherrow";
    }	


	@Override
	protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
		super.beforeSave(billdatas, logger);
		validateAndProcessData(billdatas, logger);
	}
	
	
	protected void validateAndProcessData(List<ImportBillData> billdatas, ImportLogger logger) {
		// Rows are removed through the iterator rather than the list, which keeps the loop valid
		// while rows are dropped.
		Iterator<ImportBillData> it = billdatas.iterator();
		while(it.hasNext()) {
			ImportBillData importBillData = it.next();
			int index = importBillData.getStartIndex();
			JSONObject data = importBillData.getData();
			String isAdjust = (String) data.get("isadjust");
			if(EmptyCheckUtils.isEmpty(isAdjust)) {
				logger.log(index, ResManager.loadKDString("请填写调整期。", "VoucherDataImportPlugin_0", "taxc-tdm-opplugin")).fail();
				it.remove();
				continue;
			}
			String debitLocalCurrency = (String) data.get("debitlocalcurrency");
			String creditLocalCurrency = (String) data.get("creditlocalcurrency");				
			// Fails when neither amount is filled.
			if(StringUtil.isAllBlank(debitLocalCurrency,creditLocalCurrency)) {
				logger.log(index, ResManager.loadKDString("同一行数据借方金额和贷方金额需录入一项，请修改。", "VoucherDataImportPlugin_1", "taxc-tdm-opplugin")).fail();
				it.remove();
				continue;
			}
		
			// isAnyBlank is false only when both amounts are filled, which is rejected.
			if(!StringUtils.isAnyBlank(debitLocalCurrency,creditLocalCurrency)) {
				logger.log(index, ResManager.loadKDString("同一行数据，借方金额和贷方金额不能同时录入，请修改。", "VoucherDataImportPlugin_2", "taxc-tdm-opplugin")).fail();
				it.remove();
				continue;
			}	
			
			Map<String, Object> option = ctx.getOption();

			// The importtype option must be present, because toString is called on it directly.
			String importType = option.get("importtype").toString();
			// Only new imports compute the balance; other import types leave nowriteoff as
			// supplied.
			if("new".equalsIgnoreCase(importType)) {
				//新建导入
				//未核销余额nowriteoff=借方金额+贷方金额
				BigDecimal noWriteOff = BigDecimal.ZERO;
				try {
					if(EmptyCheckUtils.isNotEmpty(debitLocalCurrency)) {

						// Non-numeric text fails and drops the row. Only one side can be filled,
						// so the sum is that amount: a debit of "100.50" gives nowriteoff "100.50".
						noWriteOff = noWriteOff.add(new BigDecimal(debitLocalCurrency));
					}
					if(EmptyCheckUtils.isNotEmpty(creditLocalCurrency)) {

						noWriteOff = noWriteOff.add(new BigDecimal(creditLocalCurrency));
					}
				} catch (NumberFormatException e) {
					logger.log(index, ResManager.loadKDString("借方金额或贷方金额不是数字，请修改。", "VoucherDataImportPlugin_5", "taxc-tdm-opplugin")).fail();
					it.remove();
					continue;
				}
				// The balance is stored as text; for example, a credit of "20" gives "20".
				data.put("nowriteoff", String.valueOf(noWriteOff));
			}				
			//获取对应三级科目对应的科目（编码）的名称和编码
			JSONObject subject = (JSONObject)data.get("balance");
			String subjectName = (String)subject.get("name");
			String subjectNumber = (String)subject.get("number");
			data.put("subaccount6", subjectName);//自定义名称
			//根据选择的三级科目保存其所属的科目的编码
			data.put("billno", subjectNumber);//存放科目的编码
			// The data source label comes from the resource bundle, so it follows the current
			// language.
			data.put("datasource", ResManager.loadKDString("模板引入", "VoucherDataImportPlugin_3", "taxc-tdm-opplugin"));//数据来源
			//数据源 属性赋值
			data.put("datasourcenew", "1");//数据源
			data.put("sourcesys", ResManager.loadKDString("苍穹", "VoucherDataImportPlugin_4", "taxc-tdm-opplugin"));//来源系统	
		}
		
	}

}
