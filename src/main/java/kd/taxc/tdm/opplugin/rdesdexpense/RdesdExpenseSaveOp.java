/*
 * Checks expense records on save against three lookups. The first is the tax orgs the current user
 * may use as taxpayers, the second is the expense types with status "C" and enable "1", and the
 * third, only when a project is set, is the matching projects available to the record's tax org.
 * The org and type ids are fetched once in onAddValidators, before any record is checked, and the
 * anonymous validator captures them; the project check runs one query per record. Checks run in
 * the order org, start date, project, type, and a record stops at its first failure, so each
 * record gets at most one message.
 */
package kd.taxc.tdm.opplugin.rdesdexpense;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;

import org.apache.commons.collections4.CollectionUtils;

public class RdesdExpenseSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        TaxResult<List<Long>> curUserOrgIds = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdByIsTaxpayerWithPerm(RequestContext.get().getCurrUserId());
        // A failed or empty org lookup leaves an empty list, so every record then fails the org
        // check.
        List<Long> orgIds = curUserOrgIds.isSuccess() && !CollectionUtils.isEmpty(curUserOrgIds.getData()) ? curUserOrgIds.getData() : new ArrayList<>(8);
        QFilter typeFilter = new QFilter("status", "=", "C").and("enable", "=", "1");
        DynamicObjectCollection typeDyoList = QueryServiceHelper.query("tpo_rdesd_expense_type", "id", typeFilter.toArray());
        List<Long> typeIds = typeDyoList.stream().map(m -> m.getLong("id")).collect(Collectors.toList());
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    // A missing reference is read as 0; for the project, 0 means the project check
                    // is skipped.
                    long taxorg = currentObj.get("taxorg") == null ? 0 : currentObj.getLong("taxorg.id");
                    long typeId = currentObj.get("type") == null ? 0 : currentObj.getLong("type.id");
                    long baseprojectId = currentObj.get("baseproject") == null ? 0 : currentObj.getLong("baseproject.id");
                    // The primitive id is boxed to Long, so it can match the Long elements of
                    // orgIds.
                    if (!orgIds.contains(taxorg)) {
                        String msg = ResManager.loadKDString("满足校验条件的税务组织不存在，请修改。", "RdesdExpenseSaveOp_0", "taxc-tdm-opplugin");
                        addErrorMessage(dataEntity, msg);
                        continue;
                    }
                    Date startdate = currentObj.getDate("startdate");
                    // The start date must be the first of its month: a date on the 15th maps to
                    // the 1st, the compare is non-zero, and the record is rejected.
                    if (DateUtils.getFirstDateOfMonth(startdate).compareTo(startdate) != 0) {
                        String msg = ResManager.loadKDString("开始时间只能为1日，请修改。", "RdesdExpenseSaveOp_1", "taxc-tdm-opplugin");
                        addErrorMessage(dataEntity, msg);
                        continue;
                    }
                    if (baseprojectId != 0) {
                        // Limits the project lookup to base data the record's tax org may use,
                        // then narrows it by status, enable and the exact project id.
                        QFilter projectFilter = BaseDataServiceHelper.getBaseDataFilter("bd_project", taxorg);
                        projectFilter.and("status", "=", "C").and("enable", "=", "1").and("id", "=", baseprojectId);
                        boolean exists = QueryServiceHelper.exists("bd_project", projectFilter.toArray());
                        if (!exists) {
                            String msg = ResManager.loadKDString("满足校验条件的项目编码不存在，请修改。", "RdesdExpenseSaveOp_2", "taxc-tdm-opplugin");
                            addErrorMessage(dataEntity, msg);
                            continue;
                        }
                    }
                    // The type ids were loaded once before validation, so a type enabled after
                    // that point is still rejected in this run.
                    if (!typeIds.contains(typeId)) {
                        String msg = ResManager.loadKDString("满足校验条件的研发费用类型不存在，请修改。", "RdesdExpenseSaveOp_3", "taxc-tdm-opplugin");
                        addErrorMessage(dataEntity, msg);
                    }
                }
            }
        });
    }
}
