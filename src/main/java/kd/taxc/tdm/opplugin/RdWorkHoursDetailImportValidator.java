/*
 * Validates imported R&D work-hour detail rows in two passes. The first pass collects the tax org,
 * cost center, project and staff-number values, and groups each row's date range under a
 * taxorg_project_personno key. Stored tdm_rd_workhours_detail rows are then added under the same
 * keys. Three lookups build the sets of usable tax orgs, projects and cost centers. The second
 * pass flags rows whose references fall outside those sets, whose dates are reversed or span two
 * calendar months, or whose range overlaps another range under the same key. The overlap check
 * needs dateMap to be fully built before that pass starts.
 */
package kd.taxc.tdm.opplugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 研发项目编码工时记录明细引入校验器
 */
public class RdWorkHoursDetailImportValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(currUserId, true);
        boolean isAllOrgPerm = hasPermOrgResult.hasAllOrgPerm();
        // hasPermOrgIds stays null when the user has permission on all orgs; in that case every
        // row's tax org is collected.
        List<Long> hasPermOrgIds = null;
        if (!isAllOrgPerm) {
            hasPermOrgIds = hasPermOrgResult.getHasPermOrgs();
        }
        Map<String, List<ImportDateCheckParams>> dateMap = new HashMap<>(16);
        Set<Long> taxOrgIdSet = new HashSet<>(16);
        Set<Long> costCenterSet = new HashSet<>(16);
        Set<Long> devProjectIdSet = new HashSet<>(16);
        Set<String> personNoSet = new HashSet<>(16);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            // 只收集当前用户有权限的税务组织
            DynamicObject taxOrg = info.getDynamicObject("taxorg");
            long taxOrgId = taxOrg.getLong("id");
            // A row whose tax org the user cannot access is left out of taxOrgIdSet, so
            // checkTaxOrg cannot return it and the second pass reports that org as non-existent.
            if (isAllOrgPerm) {
                taxOrgIdSet.add(taxOrgId);
            } else if (hasPermOrgIds != null && hasPermOrgIds.contains(taxOrgId)) { // 部分组织权限
                taxOrgIdSet.add(taxOrgId);
            }
            // 成本中心
            DynamicObject costCenter = info.getDynamicObject("costcenter");
            if (costCenter != null) {
                costCenterSet.add(costCenter.getLong("id"));
            }
            // 研发项目编码 和 人员工号
            devProjectIdSet.add(info.getDynamicObject("devproject").getLong("id"));
            personNoSet.add(info.getString("personno"));

            // For tax org 100, project 200 and staff number E01 the key is "100_200_E01"; the
            // stored-row loop builds keys in the same format so imported and stored ranges land in
            // one list.
            String key = info.getDynamicObject("taxorg").getLong("id") + "_"
                + info.getDynamicObject("devproject").getLong("id") + "_" + info.getString("personno");
            ImportDateCheckParams value =
                new ImportDateCheckParams(info.getLong("id"), info.getDate("startdate"), info.getDate("enddate"));
            List<ImportDateCheckParams> dateList = new ArrayList<>();
            if (dateMap.containsKey(key)) {
                dateList = dateMap.get(key);
            }
            dateList.add(value);
            // 保存所有日期，校验是否有交叉
            dateMap.put(key, dateList);
        }

        // 查询数据库里面的数据
        QFilter filter = new QFilter("taxorg", "in", taxOrgIdSet);
        // The three IN conditions are independent, so stored rows whose combination matches no
        // imported key can come back; they only create lists that no imported row looks up.
        filter.and("devproject", "in", devProjectIdSet);
        filter.and("personno", "in", personNoSet);
        DynamicObjectCollection cols = QueryServiceHelper.query("tdm_rd_workhours_detail",
            "id, taxorg, devproject, personno, startdate, enddate", filter.toArray());
        for (DynamicObject col : cols) {
            String key = col.getLong("taxorg") + "_" + col.getLong("devproject") + "_" + col.getString("personno");
            ImportDateCheckParams dateCheck =
                new ImportDateCheckParams(col.getLong("id"), col.getDate("startdate"), col.getDate("enddate"));
            List<ImportDateCheckParams> dateList = new ArrayList<>();
            if (dateMap.containsKey(key)) {
                dateList = dateMap.get(key);
            }
            dateList.add(dateCheck);
            dateMap.put(key, dateList);
        }
        // 校验存在的税务组织
        Set<Long> rightTaxOrgSet = checkTaxOrg(taxOrgIdSet);
        // 校验存在的研发项目
        Set<Long> yfxmIdSet = checkYFXM(rightTaxOrgSet);
        // 校验存在的成本中心
        Set<Long> enableCostIdSet = checkCostCenter(costCenterSet);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            // 校验税务组织
            DynamicObject taxOrg = info.getDynamicObject("taxorg");
            long taxOrgId = taxOrg.getLong("id");
            if (!rightTaxOrgSet.contains(taxOrgId)) {
                addErrorMessage(dataEntity,
                    ResManager.loadKDString("税务组织不存在，请修改。", "RdWorkHoursDetailImportValidator_0", "taxc-tdm-opplugin"));
            }
            // 校验成本中心
            DynamicObject costCenter = info.getDynamicObject("costcenter");
            if (costCenter != null && !enableCostIdSet.contains(costCenter.getLong("id"))) {
                addErrorMessage(dataEntity,
                    ResManager.loadKDString("成本中心名称不存在，请修改。", "RdWorkHoursDetailImportValidator_1", "taxc-tdm-opplugin"));
            }

            // 校验研发项目
            DynamicObject devProject = info.getDynamicObject("devproject");
            long devProjectId = devProject.getLong("id");
            if (!yfxmIdSet.contains(devProjectId)) {
                addErrorMessage(dataEntity,
                    ResManager.loadKDString("研发项目编码不存在，请修改。", "RdWorkHoursDetailImportValidator_2", "taxc-tdm-opplugin"));
            }

            // 校验日期是否合理，不能跨月
            Date startDate = info.getDate("startdate");
            Date endDate = info.getDate("enddate");
            // Only a start strictly later than the end is rejected; a range that begins and ends
            // on the same instant passes.
            if (startDate.compareTo(endDate) > 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("开始日期不得晚于结束日期。",
                    "RdWorkHoursDetailImportValidator_3", "taxc-tdm-opplugin"));
            }
            if (checkIsOverMonth(startDate, endDate)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("日期不能跨月。", "RdWorkHoursDetailImportValidator_4", "taxc-tdm-opplugin"));
            }

            // 校验日期是否有交叉
            if (checkIsDateOverlap(info, dateMap)) {
                addErrorMessage(dataEntity,
                    ResManager.loadKDString("人员工号在研发项目编码录入的工时记录存在交叉，请修改。", "RdWorkHoursDetailImportValidator_5",
                        "taxc-tdm-opplugin"));
            }
            // 更新数据来源
            info.set("datasource", ResManager.loadKDString("模板引入", "RdWorkHoursDetailImportValidator_6", "taxc-tdm-opplugin"));
        }
    }

    /**
     * 校验是否存在的税务组织，去除不存在的税务组织Id，返回可用的税务组织id
     * 
     * @param taxOrgIdSet 税务组织
     * @return 可用税务组织
     */
    private Set<Long> checkTaxOrg(Set<Long> taxOrgIdSet) {
        // 校验存在的税务组织
        QFilter taxOrgFilter = new QFilter("id", "in", taxOrgIdSet);
        // Only taxpayer orgs with status "1" are kept; the returned "org" values are what the row
        // tax org ids are matched against.
        taxOrgFilter.and("istaxpayer", "=", Boolean.TRUE);
        taxOrgFilter.and("status", "=", "1");
        DynamicObjectCollection cols = QueryServiceHelper.query("bastax_taxorg", "org", taxOrgFilter.toArray());
        return cols.stream().map(col -> col.getLong("org")).collect(Collectors.toSet());
    }

    /**
     * 校验研发项目编码，去除不存在的研发项目编码，返回存在的研发项目编码id
     * 
     * @param rightTaxOrgSet 准确的税务组织集合
     * @return 可用的研发项目编码id
     */
    private Set<Long> checkYFXM(Set<Long> rightTaxOrgSet) {
        // 校验研发项目
        QFilter filter = new QFilter("org", "in", rightTaxOrgSet);
        // A project counts as present only when it also matches these status and enable values.
        filter.and("status", "=", "C");
        filter.and("enable", "=", "1");
        DynamicObjectCollection cols = QueryServiceHelper.query("rdesd_yfxmxx", "id", filter.toArray());
        return cols.stream().map(col -> col.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 校验成本中心，去除不可用的成本中心id
     * 
     * @param costCenterSet 成本中心id集合
     * @return 可用的成本中心id
     */
    private Set<Long> checkCostCenter(Set<Long> costCenterSet) {
        // 校验成本中心
        QFilter filter = new QFilter("id", "in", costCenterSet);
        filter.and("enable", "=", "1");
        DynamicObjectCollection cols = QueryServiceHelper.query("bos_costcenter", "id", filter.toArray());
        return cols.stream().map(col -> col.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Year and month are read from default-time-zone calendars; 31 January to 1 February gives
     * different months and returns true, and December to January of the next year differ by year
     * and also return true.
     */
    private Boolean checkIsOverMonth(Date startDate, Date endDate) {
        Calendar startCa = Calendar.getInstance();
        startCa.setTime(startDate);
        int startYear = startCa.get(Calendar.YEAR);
        int startMonth = startCa.get(Calendar.MONTH);
        Calendar endCa = Calendar.getInstance();
        endCa.setTime(endDate);
        int endYear = endCa.get(Calendar.YEAR);
        int endMonth = endCa.get(Calendar.MONTH);
        return startYear != endYear || startMonth != endMonth;
    }

    private Boolean checkIsDateOverlap(DynamicObject info, Map<String, List<ImportDateCheckParams>> dateMap) {
        long taxOrgId = info.getDynamicObject("taxorg").getLong("id");
        long devProjectId = info.getDynamicObject("devproject").getLong("id");
        String personNo = info.getString("personno");
        long billId = info.getLong("id");
        String key = taxOrgId + "_" + devProjectId + "_" + personNo;
        // The list is never null for a row from this import, because the first pass put every
        // imported row under its own key.
        List<ImportDateCheckParams> dateChecks = dateMap.get(key);
        for (ImportDateCheckParams dateCheck : dateChecks) {
            // 如果本id等于已有的Id、或没有重叠，则直接跳过
            if (billId == dateCheck.getBillId()
                || !hasOverlap(info.getDate("startdate"), info.getDate("enddate"),
                    dateCheck.getStartDate(), dateCheck.getEndDate())) {
                continue;
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 检查两个时间段是否存在重叠
     *
     * @param leftStartDate left起始时间
     * @param leftEndDate left结束时间
     * @param rightStartDate right起始时间
     * @param rightEndDate right结束时间
     * @return boolean
     */
    private boolean hasOverlap(Date leftStartDate, Date leftEndDate, Date rightStartDate, Date rightEndDate) {

        // Ranges that only touch count as overlapping: left 1–5 against right 5–9 fails the first
        // three clauses, but the fourth holds since 5 > 1 and 5 <= 5.
        return (leftStartDate.getTime() >= rightStartDate.getTime() && leftStartDate.getTime() < rightEndDate.getTime())
            || (leftStartDate.getTime() > rightStartDate.getTime() && leftStartDate.getTime() <= rightEndDate.getTime())
            || (rightStartDate.getTime() >= leftStartDate.getTime() && rightStartDate.getTime() < leftEndDate.getTime())
            || (rightStartDate.getTime() > leftStartDate.getTime()
                && rightStartDate.getTime() <= leftEndDate.getTime());

    }
}
