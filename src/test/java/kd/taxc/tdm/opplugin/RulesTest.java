/*
 * Checks the validation and save rules of several tax plug-ins by giving each one stored rows and
 * new bills or import rows through HostRun.run, then searching the printed outcome. The lines it
 * looks for are the ones Host prints: "bill N (id X): error", "N of M bills passed", "row N:
 * message", "failed rows: N" and the store dump. A change to that output format therefore breaks
 * every test here. Each test mixes passing and failing cases, so both the error texts and the pass
 * counts are pinned.
 */
package kd.taxc.tdm.opplugin;

import static kd.taxc.tdm.opplugin.HostRun.has;
import static kd.taxc.tdm.opplugin.HostRun.lacks;
import static kd.taxc.tdm.opplugin.HostRun.run;

import org.junit.jupiter.api.Test;

/**
 * The rules and branches that the plug-ins rest on, each through the plug-in that rests on it.
 */
class RulesTest {
    /** Tax org 10 with project 70 and cost centre 80 usable; cost centre 81 disabled. */
    static final String WORK_HOURS_BASE = "'bos_user': [{'id': 1, 'allorgperm': true}], 'bastax_taxorg': [{'id': 10, 'org': 10, 'istaxpayer': true,"
            + " 'status': '1'}], 'rdesd_yfxmxx': [{'id': 70, 'org': 10, 'status': 'C', 'enable': '1'}],"
            + " 'bos_costcenter': [{'id': 80, 'enable': '1'}, {'id': 81, 'enable': '0'}]";

    @Test
    void clearingUnitMonthAndQuarterBoundsAndOverlaps() throws Exception {
        String out = run("landAppreciation.ClearingUnitOp", "tdm_tdzzs_clearing_unit", "save", "",
                "{'id': 1, 'paymentdeadline': 'month', 'prepaymentinfo': [{'expirationstart': '2024-01-01', 'expirationend': '2024-01-31'}]},"
                        + " {'id': 2, 'paymentdeadline': 'month', 'prepaymentinfo': [{'expirationstart': '2024-01-01', 'expirationend': '2024-01-30'}]},"
                        + " {'id': 3, 'paymentdeadline': 'season', 'prepaymentinfo': [{'expirationstart': '2024-02-01', 'expirationend': '2024-03-31'}]},"
                        + " {'id': 4, 'paymentdeadline': 'season', 'prepaymentinfo': [{'expirationstart': '2024-01-01', 'expirationend': '2024-05-31'}]},"
                        + " {'id': 5, 'paymentdeadline': 'season', 'prepaymentinfo': [{'expirationstart': '2024-01-01', 'expirationend': '2024-03-31',"
                        + " 'buildingtype': {'id': 1}}, {'expirationstart': '2024-01-01', 'expirationend': '2024-06-30', 'buildingtype': {'id': 2}}]},"
                        + " {'id': 6, 'prepaymentinfo': [{'expirationstart': '2024-01-05', 'expirationend': '2024-01-05'}]},"
                        + " {'id': 7, 'prepaymentinfo': [{'expirationstart': '2024-01-05', 'expirationend': '2024-01-04'}]},"
                        + " {'id': 8, 'yjwhentryentity': [{'yxqq': '2024-01-01', 'yxqz': '2024-03-31'}, {'yxqq': '2024-03-31', 'yxqz': '2024-06-30'}]},"
                        + " {'id': 9, 'yjwhentryentity': [{'yxqq': '2024-01-01', 'yxqz': '2024-12-31'}, {'yxqq': '2024-04-01', 'yxqz': '2024-06-30'}]},"
                        + " {'id': 10, 'yjwhentryentity': [{'yxqq': '2024-01-01', 'yxqz': '2024-03-31'}, {'yxqq': '2024-04-01'}]},"
                        + " {'id': 11, 'yjwhentryentity': [{'yxqq': '2024-01-01'}, {'yxqq': '2024-04-01'}]}");
        // Seven of eleven fail. Id 2 ends on 2024-01-30, not the month's last day. Id 3 starts on
        // 2024-02-01, not a quarter's first day. Id 4 ends on 2024-05-31, not a quarter's last
        // day. Id 7 ends a day before it starts. Ids 8, 9 and 11 have overlapping basis rows: id
        // 8's rows share only 2024-03-31, id 9 nests April to June inside the year, and neither of
        // id 11's rows has an end date.
        has(out, "bill 2 (id 2): 有效期止仅能设置为自然月最后一天。", "bill 3 (id 3): 有效期起必须为当前系统时间的自然季第一天。",
                "bill 4 (id 4): 有效期止仅能设置为自然季最后一天。", "bill 7 (id 7): 不得早于有效期起。",
                "bill 8 (id 8): 预征计征依据确定方法的有效期存在交叉", "bill 9 (id 9): 预征计征依据确定方法的有效期存在交叉",
                "bill 11 (id 11): 预征计征依据确定方法的有效期存在交叉", "4 of 11 bills passed");
        // These pass. Id 5 has two quarter-bounded rows of different building types with the same
        // start. Id 6 is a one-day range with no deadline. Id 10 has an open-ended row that starts
        // after the previous row ends.
        lacks(out, "(id 1)", "(id 5)", "(id 6)", "(id 10)");
    }

    @Test
    void rdWorkHoursMonthAndOverlapChecks() throws Exception {
        String row = "{'id': %d, 'taxorg': {'id': 10}, 'devproject': {'id': 70}, 'personno': '%s', 'startdate': '%s', 'enddate': '%s'}";
        String out = run("RdWorkHoursDetailImportOp", "tdm_rd_workhours_detail", "save", WORK_HOURS_BASE + ", 'tdm_rd_workhours_detail': ["
                        + String.format(row, 50, "E01", "2024-01-20", "2024-01-25") + ", " + String.format(row, 51, "E05", "2024-01-01", "2024-01-03") + "]",
                String.format(row, 101, "E01", "2024-01-01", "2024-01-05") + ", " + String.format(row, 102, "E01", "2024-01-05", "2024-01-08") + ", "
                        + String.format(row, 103, "E01", "2024-01-22", "2024-01-23") + ", " + String.format(row, 104, "E02", "2024-01-31", "2024-02-01") + ", "
                        + String.format(row, 105, "E03", "2023-01-05", "2024-01-06") + ", " + String.format(row, 106, "E04", "2024-01-06", "2024-01-05") + ", "
                        + String.format(row, 51, "E05", "2024-01-01", "2024-01-03") + ", " + String.format(row, 107, "E01", "2024-01-26", "2024-01-31"));
        // 101 and 102 both fail because they share 2024-01-05 within the same batch. 103 falls
        // inside stored row 50. 104 runs from January into February. 105 is January in both dates
        // but of different years. 106 ends before it starts.
        has(out, "bill 1 (id 101): 人员工号在研发项目编码录入的工时记录存在交叉", "bill 2 (id 102): 人员工号在研发项目编码录入的工时记录存在交叉",
                "bill 3 (id 103): 人员工号在研发项目编码录入的工时记录存在交叉", "bill 4 (id 104): 日期不能跨月。", "bill 5 (id 105): 日期不能跨月。",
                "bill 6 (id 106): 开始日期不得晚于结束日期。", "2 of 8 bills passed");
        // Row 51 resubmits the stored row with the same id and dates, and it is not counted as
        // overlapping itself. 107 starts the day after stored row 50 ends, so adjacent ranges
        // pass.
        lacks(out, "(id 51)", "(id 107)");
    }

    @Test
    void landVatPrepaymentPeriodAgainstDeadline() throws Exception {
        // %<d reuses the bill id as the project id, so each bill points at a project of its own,
        // whose paymentdeadline is the second format argument.
        String bill = "{'id': %d, 'org': {'id': 10}, 'tdzzsxm': {'id': %<d, 'paymentdeadline': '%s'}, 'startdate': '%s', 'enddate': '%s',"
                + " 'entryentity': [" + String.join(", ", java.util.Collections.nCopies(25, "{'hj': 1}")) + "]}";
        String out = run("WpxssyxxSaveOp", "tdm_tdzzs_wpxsswdj", "save", "",
                String.format(bill, 1, "month", "2024-02-01", "2024-02-29") + ", " + String.format(bill, 2, "month", "2024-02-01", "2024-03-31") + ", "
                        + String.format(bill, 3, "season", "2024-04-01", "2024-06-30") + ", " + String.format(bill, 4, "season", "2024-04-01", "2024-04-30") + ", "
                        + String.format(bill, 5, "month", "2024-02-02", "2024-02-29"));
        // Bill 1 covers all of February 2024, which ends on the 29th, and bill 3 covers the whole
        // second quarter, so both pass. Bill 2 spans two months, bill 4 is one month of a
        // quarterly project, and bill 5 starts on 02-02. The stored passing bills are expected to
        // carry an end date at 23:59:59 and the project's deadline as sblimit.
        has(out, "bill 2 (id 2): 所属税期与项目缴纳期限不一致，必须为整月度。", "bill 4 (id 4): 所属税期与项目缴纳期限不一致，必须为整季度。",
                "bill 5 (id 5): 所属税期与项目缴纳期限不一致，必须为整月度。", "2 of 5 bills passed",
                "\"startdate\":\"2024-02-01\",\"enddate\":\"2024-02-29 23:59:59\"", "\"sblimit\":\"month\"",
                "\"startdate\":\"2024-04-01\",\"enddate\":\"2024-06-30 23:59:59\"", "\"sblimit\":\"season\"");
    }

    @Test
    void accountImportDateOverlapAndParentLookup() throws Exception {
        String stored = "{'id': %d, 'org': {'number': 'O1'}, 'number': '%s', 'startdate': '%s', 'enddate': '%s'}";
        String row = "{'org': {'number': 'O1'}, 'number': '%s', 'startdate': '2020-01-01', 'enddate': '2020-12-31'%s}";
        String out = run("account.AccountImportPlugin", "tdm_account", "{'importtype': 'new'}", "'tdm_account': ["
                        + String.format(stored, 50, "1001", "2019-06-01", "2020-03-01") + ", " + String.format(stored, 51, "1002", "2020-05-01", "2021-06-30") + ", "
                        + String.format(stored, 52, "1003", "2021-01-01", "2021-12-31") + ", " + String.format(stored, 53, "10", "1900-01-01", "1950-01-01") + "]",
                String.format(row, "1001", "") + ", " + String.format(row, "1002", "") + ", " + String.format(row, "1003", ", 'parent': {'number': '10'}")
                        + ", " + String.format(row, "1004", ", 'parent': {'number': '99'}"));
        // Rows 1 and 2 overlap the stored 1001 (to 2020-03-01) and 1002 (from 2020-05-01) in the
        // same org, and row 4 names parent 99, which is not stored. Row 3 is stored even though
        // the stored 1003 covers 2021 only. Its parent 10 resolves to id 53 although that
        // account's dates end in 1950, so the test expects no date check on the parent.
        has(out, "row 1: 核算组织：“O1”，科目编码：“1001”在日期范围内已存在，请修改。", "row 2: 核算组织：“O1”，科目编码：“1002”在日期范围内已存在",
                "row 4: 父级科目不存在,请修改。", "failed rows: 3", "\"number\":\"1003\",\"startdate\":\"2020-01-01\",\"enddate\":\"2020-12-31\","
                        + "\"parent\":{\"importprop\":\"id\",\"id\":\"53\"}");
        lacks(out, "row 3:");
    }
}
