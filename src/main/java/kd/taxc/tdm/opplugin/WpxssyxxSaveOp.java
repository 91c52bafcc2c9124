/*
 * Adds a save validator that checks each bill's tax-period dates against the linked project's
 * payment deadline. When they match, it stretches the end date to month end and records the
 * deadline. It also rejects a duplicate of another bill's org, start date, deadline and project, a
 * repeated house type in jmentry, and copies the 25th detail row's total into ybtse.
 */
package kd.taxc.tdm.opplugin;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;

public class WpxssyxxSaveOp extends AbstractOperationServicePlugIn {
    private static String STARTDATE = "startdate";
    private static String ENDDATE = "enddate";
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    // 校验所属税期起、止日期
                    Date startdate = dynamicObject.getDate(STARTDATE);
                    Date enddate = dynamicObject.getDate(ENDDATE);
                    DynamicObject tdzzsxm = dynamicObject.getDynamicObject("tdzzsxm");
                    String paymentdeadline = tdzzsxm.getString("paymentdeadline");
                    // A mismatch reports "month" deadlines as needing whole months and every other
                    // value as needing whole quarters.
                    if (!DateUtils.validDateRange(paymentdeadline, startdate, enddate)) {
                        if ("month".equals(paymentdeadline)) {
                            addFatalErrorMessage(dataEntity, ResManager.loadKDString("所属税期与项目缴纳期限不一致，必须为整月度。", "WpxssyxxSaveOp_0", "taxc-tdm-opplugin"));
                        } else {
                            addFatalErrorMessage(dataEntity, ResManager.loadKDString("所属税期与项目缴纳期限不一致，必须为整季度。", "WpxssyxxSaveOp_1", "taxc-tdm-opplugin"));
                        }
                    }else {
                        // 结束日期设为当月最后一天，并记录申报期限
                        dynamicObject.set(ENDDATE, DateUtils.getLastDateOfMonth(enddate));
                        dynamicObject.set("sblimit", paymentdeadline);
                    }


                    // 校验组合值是否与其他单据重复
                    QFilter q1 = new QFilter("startdate", "=", startdate);
                    QFilter q2 = new QFilter("sblimit", "=", dynamicObject.get("sblimit"));
                    QFilter q3 = new QFilter("org", "=", dynamicObject.get("org.id"));
                    QFilter q4 = new QFilter("tdzzsxm", "=", tdzzsxm.get("id"));
                    // Excluding the current id stops a bill that is already saved from matching
                    // itself when saved again.
                    QFilter q5 = new QFilter("id", "!=", dynamicObject.get("id"));

                    boolean exists = QueryServiceHelper.exists("tdm_tdzzs_wpxsswdj", new QFilter[]{q1, q2, q3, q4, q5});

                    if (exists) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("“税务组织” “所属税期起” “项目名称” “所属税期止” 的组合值与其他表单重复，请至少修改一项。", "WpxssyxxSaveOp_2", "taxc-tdm-opplugin"));
                    }

                    //同一房屋类型仅可维护一个减免性质
                    DynamicObjectCollection jmentry = dynamicObject.getDynamicObjectCollection("jmentry");
                    // The distinct house-type count equals the entry count only when no type
                    // repeats; for example, three entries with two types gives 2 against 3 and
                    // raises the error.
                    int houtype = (int) jmentry.stream().map(s -> s.getString("houtype")).distinct().count();
                    if (jmentry.size() != houtype){
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("同一房屋类型仅可维护一个减免性质。", "WpxssyxxSaveOp_3", "taxc-tdm-opplugin"));
                    }
                    // 取明细第25行的合计值填充到基础信息字段
                    DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
                    // Index 24 is the 25th row, so entryentity must hold at least 25 rows or get
                    // throws IndexOutOfBoundsException.
                    dynamicObject.set("ybtse",entryentity.get(24).getString("hj"));

                }


            }
        });
    }
}
