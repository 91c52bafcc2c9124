/*
 * Validates clearing units on save. The prepaymentinfo and yjwhentryentity entries must each have
 * validity ranges that fit the paymentdeadline granularity and do not overlap. Each room may
 * appear only once in the unit and in no other tdm_tdzzs_clearing_unit record. onPreparePropertys
 * loads the fields the inline validator reads. The validator then runs validDate on both entries
 * and then the room checks, stopping a record at the first failing step with one fatal error.
 * validDate runs validDateOne on every row and then validDateCross on the whole entry.
 */
package kd.taxc.tdm.opplugin.landAppreciation;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;

public class ClearingUnitOp extends AbstractOperationServicePlugIn {

    /**
     * Used only to log exceptions caught in validDateCross.
     */
    private static final Log LOGGER = LogFactory.getLog(ClearingUnitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keys = e.getFieldKeys();
        // Sub-field keys such as prepaymentinfo.expirationstart are listed alongside the entry
        // keys so that row dates, building type and room are loaded for the validator.
        keys.add("paymentdeadline");
        keys.add("prepaymentinfo");
        keys.add("prepaymentinfo.expirationstart");
        keys.add("prepaymentinfo.expirationend");
        keys.add("prepaymentinfo.buildingtype.id");
        keys.add("yjwhentryentity");
        keys.add("yjwhentryentity.yxqq");
        keys.add("yjwhentryentity.yxqz");
        keys.add("yjwhentryentity.yzjzyjqdff");

        keys.add("entryentity");
        keys.add("entryentity.id");
        keys.add("entryentity.roombasedata");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                String operateKey = this.getOperateKey();
                // Any operation other than save passes with no checks.
                if (!"save".equals(operateKey)) {
                    return;
                }
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    String paymentdeadline = dynamicObject.getString("paymentdeadline");
                    // One builder per record collects the message from whichever date check fails
                    // first.
                    StringBuilder stringBuilder = new StringBuilder();
                    DynamicObjectCollection prepaymentinfo = dynamicObject.getDynamicObjectCollection("prepaymentinfo");

                    // For prepaymentinfo, rows are only compared for overlap when they share
                    // buildingtype.id.
                    boolean validDateResult = validDate(paymentdeadline, prepaymentinfo, stringBuilder,
                            "prepaymentinfo", "expirationstart", "expirationend",
                            "buildingtype.id");
                    if (!validDateResult) {
                        this.addFatalErrorMessage(dataEntity, stringBuilder.toString());
                        continue;
                    }

                    DynamicObjectCollection yjwhentryentity = dynamicObject.getDynamicObjectCollection("yjwhentryentity");

                    // A null firstEqKey makes every pair of yjwhentryentity rows comparable,
                    // whatever their other fields hold.
                    validDateResult = validDate(paymentdeadline, yjwhentryentity, stringBuilder,
                            "yjwhentryentity", "yxqq", "yxqz",
                            null);
                    if (!validDateResult) {
                        this.addFatalErrorMessage(dataEntity, stringBuilder.toString());
                        continue;
                    }
                    DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");

                    // Rows without a room are dropped, and the rest are grouped by room id. Any
                    // group with more than one row is a room repeated within this unit.
                    Map<Long, List<DynamicObject>> group = entryEntity.stream().filter((a) ->
                            a.get("roombasedata") != null
                    ).collect(
                            Collectors.groupingBy((a) ->
                                    a.getDynamicObject("roombasedata").getLong("id")
                            ));
                    boolean yes = true;

                    for (Map.Entry<Long, List<DynamicObject>> entry : group.entrySet()) {
                        if (entry.getValue().size() > 1) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("本项目内重复添加房间，请检查数据。", "ClearingUnitOp_0", "taxc-tdm-opplugin", new Object[0]));
                            yes = false;
                            // One error is enough, and the record skips the cross-unit query.
                            break;
                        }
                    }

                    if (!yes) {
                        continue;
                    }
                    Set<Long> roomids = group.keySet();
                    // Looks for these room ids in the entry rows of other clearing units,
                    // excluding this bill by its key.
                    boolean exists = QueryServiceHelper.exists("tdm_tdzzs_clearing_unit",
                            new QFilter[]{new QFilter("entryentity.roombasedata", "in", roomids),
                                    new QFilter("id", "!=", dataEntity.getBillPkId())});

                    if (exists) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("与其他项目重复添加房间，请检查数据。", "ClearingUnitOp_1", "taxc-tdm-opplugin", new Object[0]));
                    }

                }
            }
        }
        );
    }

    /**
     * Checks one row and appends at most one message. The order check runs first, and only when
     * both dates are set. Under "month" or "season", each boundary that is set must equal the
     * first or last day of its month or quarter. For example, a month start falling mid-month
     * fails because getFirstDateOfMonth returns a different date. Any other paymentdeadline value
     * gets the order check only.
     */
    private boolean validDateOne(String paymentdeadline, Date startDate, Date endDate, StringBuilder stringBuilder) {
        if (startDate != null && endDate != null) {
            // The end is passed to isEffectiveDate with the day before the start as lower bound
            // and no upper bound. Failing that test means the end lies before the start.
            if (!DateUtils.isEffectiveDate(endDate, DateUtils.addDay(startDate, -1), null)) {
                stringBuilder.append(ResManager.loadKDString("不得早于有效期起。", "ClearingUnitOp_2", "taxc-tdm-opplugin", new Object[0]));
                return false;
            }
        }
        if ("month".equals(paymentdeadline)) {
            if (startDate != null) {
                Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(startDate);
                if (firstDateOfMonth.compareTo(startDate) != 0) {
                    stringBuilder.append(ResManager.loadKDString("有效期起必须为当前系统时间的自然月第一天。", "ClearingUnitOp_3", "taxc-tdm-opplugin", new Object[0]));
                    return false;
                }
            }
            if (endDate != null) {
                Date lastDateOfMonth = DateUtils.getLastDateOfMonth1(endDate);
                if (lastDateOfMonth.compareTo(endDate) != 0) {
                    stringBuilder.append(ResManager.loadKDString("有效期止仅能设置为自然月最后一天。", "ClearingUnitOp_4", "taxc-tdm-opplugin", new Object[0]));
                    return false;
                }
            }
        } else if ("season".equals(paymentdeadline)) {
            if (startDate != null) {
                Date firstDateOfSeason = DateUtils.getFirstDateOfSeason(startDate);
                if (firstDateOfSeason.compareTo(startDate) != 0) {
                    stringBuilder.append(ResManager.loadKDString("有效期起必须为当前系统时间的自然季第一天。", "ClearingUnitOp_6", "taxc-tdm-opplugin", new Object[0]));
                    return false;
                }
            }
            if (endDate != null) {
                Date lastDateOfSeason = DateUtils.trunc(DateUtils.getLastDateOfSeason(endDate));
                if (lastDateOfSeason.compareTo(endDate) != 0) {
                    stringBuilder.append(ResManager.loadKDString("有效期止仅能设置为自然季最后一天。", "ClearingUnitOp_7", "taxc-tdm-opplugin", new Object[0]));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stops at the first row that fails validDateOne, so the builder holds a single message. The
     * overlap check runs only when every row passes.
     */
    private boolean validDate(String paymentdeadline, DynamicObjectCollection prepaymentinfo, StringBuilder stringBuilder, String entityKey, String startKey, String endKey, String firstEqKey) {
        for (DynamicObject object : prepaymentinfo) {
            boolean validDate = validDateOne(paymentdeadline, object.getDate(startKey), object.getDate(endKey), stringBuilder);
            if (!validDate) {
                return false;
            }
        }
        return validDateCross(prepaymentinfo, entityKey, startKey, endKey, firstEqKey, stringBuilder);
    }


    /**
     * Compares every ordered pair of distinct rows, so each pair is tried twice with the roles
     * swapped. Rows are told apart by seq, and a row without a start date is ignored on either
     * side.
     */
    private boolean validDateCross(DynamicObjectCollection entryEntity, String entityKey, String startKey, String endKey, String firstEqKey, StringBuilder stringBuilder) {
        try {
            for (DynamicObject outer : entryEntity) {
                Date outStart = outer.getDate(startKey);
                Date outEnd = outer.getDate(endKey);
                if (outStart == null) continue;
                for (DynamicObject inner : entryEntity) {
                    if (outer.getString("seq").equals(inner.getString("seq"))) {
                        continue;
                    }
                    // With firstEqKey set, only rows whose values for that key are equal are
                    // compared.
                    if (firstEqKey != null) {
                        if (!Objects.equals(outer.getString(firstEqKey), inner.getString(firstEqKey))) {
                            continue;
                        }
                    }
                    // A pair clashes when both ends are open, or when outer's start or its set end
                    // falls inside inner's range as judged by isEffectiveDate. A range lying
                    // wholly inside another is caught on the pass where the contained row is
                    // outer.
                    Date inStart = inner.getDate(startKey);
                    Date inEnd = inner.getDate(endKey);
                    if (inStart == null) continue;
                    // two open-ended periods always overlap
                    if ((outEnd != null || inEnd != null)
                            && !DateUtils.isEffectiveDate(outStart, inStart, inEnd)
                            && (outEnd == null || !DateUtils.isEffectiveDate(outEnd, inStart, inEnd))) {
                        continue;
                    }
                    // The first clash returns at once with the message for this entity.
                    if ("yjwhentryentity".equals(entityKey)) {
                        stringBuilder.append(ResManager.loadKDString("预征计征依据确定方法的有效期存在交叉，请修改数据。",
                                "ClearingUnitOp_10",
                                "taxc-tdm-opplugin",
                                new Object[0]));
                        return false;
                    }
                    if ("prepaymentinfo".equals(entityKey)) {
                        stringBuilder
                                .append(ResManager.loadKDString("相同税务业态的预征率有效期存在交叉，请修改数据。",
                                        "ClearingUnitOp_9",
                                        "taxc-tdm-opplugin",
                                        new Object[0]));
                    }
                    // Other entity keys fail without a message. Both callers pass one of the two
                    // keys handled above.
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.error(e);
            return true;
        }
    }
}
