/*
 * Runs each operation or import plug-in end to end through HostRun. Every test builds a store of
 * existing records and a list of bills or rows, runs one plug-in for one entity with an operation
 * or import option, and then asserts on the text output. The expected output holds per-bill or
 * per-row messages, pass counts such as 1 of 3 bills passed, and the JSON of stored records after
 * the run. Bill and row numbers are one-based positions in the data list. Tax org 10 is the usable
 * org from HostRun's fixtures, while 20 is not.
 */
package kd.taxc.tdm.opplugin;

import static kd.taxc.tdm.opplugin.HostRun.TAX_MAIN;
import static kd.taxc.tdm.opplugin.HostRun.USER_ORGS;
import static kd.taxc.tdm.opplugin.HostRun.has;
import static kd.taxc.tdm.opplugin.HostRun.lacks;
import static kd.taxc.tdm.opplugin.HostRun.run;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * One test for each plug-in, run through Host as the platform runs it.
 */
class PlugInsTest {
    /**
     * Asset 20 (A1) starts at sourcestatus 0, so a save can be seen flipping it to 1; asset 22
     * (A3) is the one a stored ship source already binds.
     */
    private static final String ASSETS = "'tdm_asset_data': [{'id': 20, 'assetcode': 'A1', 'sourcestatus': '0'}, {'id': 22, 'assetcode': 'A3'}]";
    /**
     * A1 and A3 share accounting org 10 with the bills, while A2 has org 11 and so trips the
     * org-mismatch check.
     */
    private static final String A1 = "{'fbasedataid': {'id': 20, 'assetcode': 'A1', 'accountorg': {'id': 10}}}";
    private static final String A2 = "{'fbasedataid': {'id': 21, 'assetcode': 'A2', 'accountorg': {'id': 11}}}";
    private static final String A3 = "{'fbasedataid': {'id': 22, 'assetcode': 'A3', 'accountorg': {'id': 10}}}";
    /**
     * Org 10 has a dept dimension. In the expected errors, a bill with another dimension type, or
     * with dept but no bizdimensionid, is refused.
     */
    private static final String DIMENSION = "'bdtaxr_dimension_setting': [{'id': 3, 'org': 10, 'taxcategory': 'ccs', 'bizdimensiontype': 'dept'}]";

    @Test
    void assetCardConfirmReadsTheStoredCard() throws Exception {
        // Bill 1 sends only its id and still passes, because stored card 1 has all four policy
        // fields. Bill 2 sends a tax asset class yet still fails on it, because stored card 2
        // lacks it, and its single-space adjust method counts as missing.
        String out = run("AssetCardConfirmOpPlugin", "tdm_asset_taxc_card", "policyconfirm",
                "'tdm_asset_taxc_card': [{'id': 1, 'taxassetclass': {'id': 5}, 'taxdepreciation': {'id': 6}, 'taxamortizationperiods': 60,"
                        + " 'depreciationadjustmethod': '1'}, {'id': 2, 'depreciationadjustmethod': ' '}]",
                "{'id': 1}, {'id': 2, 'taxassetclass': {'id': 5}}");
        has(out, "bill 2 (id 2): 政策确认需填写“税务资产类别”。", "bill 2 (id 2): 政策确认需填写“税务折旧方法”。",
                "bill 2 (id 2): 政策确认需填写“税务预计折旧摊销期数”。", "bill 2 (id 2): 政策确认需填写“折旧调整方式”。", "1 of 2 bills passed");
    }

    @Test
    void assetCardImportResolvesIdsAndDropsRowsWithoutPolicy() throws Exception {
        // The %s slot takes the tax asset class number, so the two rows differ only there.
        String row = "{'assetdata': {'assetcode': 'A1'}, 'accountorg': {'number': 'T10'}, 'taxassetclass': {'classnumber': '%s'},"
                + " 'taxationsys': {'number': 'CN'}, 'taxarea': {'number': 'AR'}, 'taxaccountingbook': '1'}";
        // Depreciation scheme 50, for area 40 and system 30, lists classes C1 and C2, so C2
        // resolves to entry 52 while C9 is unknown.
        String out = run("AssetCardImportOpPlugin", "tdm_asset_taxc_card", "{'importtype': 'new'}", TAX_MAIN
                        + ", 'tdm_asset_data': [{'id': 20, 'assetcode': 'A1', 'taxorg': 10, 'enable': '1'}], 'bd_taxationsys': [{'id': 30, 'number': 'CN'}],"
                        + " 'bastax_taxareagroup': [{'id': 40, 'number': 'AR'}], 'tpo_yb_depreciation': [{'id': 50, 'taxarea': 40, 'taxationsys': 30,"
                        + " 'enable': '1', 'depreciationtype': '1', 'entryentity': [{'id': 51, 'classnumber': 'C1'}, {'id': 52, 'classnumber': 'C2'}]}]",
                String.format(row, "C2") + ", " + String.format(row, "C9"));
        // Resolved references come back with importprop id and the stored id (asset A1 becomes
        // 20), and the kept row gets datasource import.
        has(out, "row 2: 税务资产类别（编码：C9）不存在", "failed rows: 1",
                "tdm_asset_taxc_card: [{\"assetdata\":{\"assetcode\":\"A1\",\"importprop\":\"id\",\"id\":20}",
                "\"taxassetclass\":{\"classnumber\":\"C2\",\"importprop\":\"id\",\"id\":52}", "\"datasource\":\"import\"");
        lacks(out, "\"C9\"");
    }

    @Test
    void boatSourceSaveChecksOrgDimensionAssetsThenMarksThem() throws Exception {
        // Bill 101 passes with a dept dimension and asset A1 on org 10. Bill 102 uses dimension
        // org, binds A2 on org 11, and binds A3, which stored source 60 already holds. Bill 103
        // fills org instead of orgfield, so its tax org counts as missing.
        String out = run("BoatTaxSourceInfoSaveOp", "tdm_ship_tax_fund_info", "save", TAX_MAIN + ", " + DIMENSION + ", " + ASSETS
                        + ", 'tdm_ship_tax_fund_info': [{'id': 60, 'assetdatas': [{'fbasedataid': {'id': 22}}]}]",
                "{'id': 101, 'orgfield': {'id': 10}, 'accountorg': {'id': 10}, 'bizdimensiontype': 'dept', 'bizdimensionid': 7, 'assetdatas': [" + A1 + "]},"
                        + " {'id': 102, 'orgfield': {'id': 10}, 'accountorg': {'id': 10}, 'bizdimensiontype': 'org', 'assetdatas': [" + A2 + ", " + A3 + "]},"
                        + " {'id': 103, 'org': {'id': 10}}");
        // Only the passing bill's asset A1 is marked, with sourcestatus going from 0 to 1.
        has(out, "bill 2 (id 102): 税务组织已设置数据维度“dept”", "bill 2 (id 102): 资产编码“A2”的核算组织与税源的核算组织不一致。",
                "bill 2 (id 102): 资产编码“A3”已被其他税源绑定。", "bill 3 (id 103): 请填写税务组织。", "1 of 3 bills passed",
                "{\"id\":20,\"assetcode\":\"A1\",\"sourcestatus\":\"1\"}");
    }

    @Test
    void boatSourceEnableRunsTheSameChecks() throws Exception {
        // Bill 102 has the unaudited org 20, and bill 103 has dept without a bizdimensionid.
        String out = run("BoatTaxSourceInfoEnableOp", "tdm_ship_tax_fund_info", "enable", TAX_MAIN + ", " + DIMENSION,
                "{'id': 101, 'orgfield': {'id': 10}, 'bizdimensiontype': 'dept', 'bizdimensionid': 7}, {'id': 102, 'orgfield': {'id': 20}},"
                        + " {'id': 103, 'orgfield': {'id': 10}, 'bizdimensiontype': 'dept'}");
        has(out, "bill 2 (id 102): 税务组织未审核或不可用，请修改。", "bill 3 (id 103): 税务组织已设置数据维度“dept”", "1 of 3 bills passed");
    }

    @Test
    void carSourceSaveChecksTheOrgFieldThenMarksAssets() throws Exception {
        // The car form reads its tax org from org, not orgfield. Bill 102 fails only on its
        // dimension type, and A1 from bill 101 is marked 1.
        String out = run("CarTaxSourceInfoSaveOp", "tdm_car_tax_fund_info", "save", TAX_MAIN + ", " + DIMENSION + ", " + ASSETS,
                "{'id': 101, 'org': {'id': 10}, 'accountorg': {'id': 10}, 'bizdimensiontype': 'dept', 'bizdimensionid': 7, 'assetdatas': [" + A1 + "]},"
                        + " {'id': 102, 'org': {'id': 10}, 'bizdimensiontype': 'org', 'bizdimensionid': 7}");
        has(out, "bill 2 (id 102): 税务组织已设置数据维度“dept”", "1 of 2 bills passed", "{\"id\":20,\"assetcode\":\"A1\",\"sourcestatus\":\"1\"}");
    }

    @Test
    void carSourceEnableChecksTheOrgField() throws Exception {
        // Bill 103 has no tax org and binds A2, whose org 11 differs from the bill's 10, so one
        // bill carries two errors.
        String out = run("CarTaxSourceInfoEnableOp", "tdm_car_tax_fund_info", "enable", TAX_MAIN,
                "{'id': 101, 'org': {'id': 10}}, {'id': 102, 'org': {'id': 20}}, {'id': 103, 'accountorg': {'id': 10}, 'assetdatas': [" + A2 + "]}");
        has(out, "bill 2 (id 102): 税务组织未审核或不可用，请修改。", "bill 3 (id 103): 请填写税务组织。",
                "bill 3 (id 103): 资产编码“A2”的核算组织与税源的核算组织不一致。", "1 of 3 bills passed");
    }

    @Test
    void carTaxImportRemapsDeductionLogsOrgAndStaysBehindTheLicence() throws Exception {
        // Two deductions share number 12129999. The expected output gives the entry named 警用车 the
        // id 32 of 警用车辆, while the entry named 普通 gets no id.
        String out = run("CarTaxImportPlugin", "tdm_car_tax_fund_info", "{'importtype': 'new'}", TAX_MAIN
                        + ", 'tpo_taxdeduction': [{'id': 31, 'number': '12129999', 'name': '其他车辆', 'taxdeduction': {'number': '011'}},"
                        + " {'id': 32, 'number': '12129999', 'name': '警用车辆', 'taxdeduction': {'number': '011'}}]",
                "{'org': {'number': 'T10'}, 'entryentity': [{'taxdeduction': {'number': '12129999', 'name': '警用车'}},"
                        + " {'taxdeduction': {'number': '12129999', 'name': '普通'}}]}, {'org': {'number': 'T20'}}");
        // Both rows are refused for the missing license, and row 2 also logs org T20 as unaudited
        // ahead of the license message.
        has(out, "row 1 refused: [应用未获得许可，无法引入数据。]",
                "{\"taxdeduction\":{\"number\":\"12129999\",\"name\":\"警用车\",\"id\":32}},{\"taxdeduction\":{\"number\":\"12129999\",\"name\":\"普通\"}}",
                "row 2 refused: [税务组织未审核或不可用，无法引入数据：编码T20。, 应用未获得许可，无法引入数据。]");
        // With every row refused, nothing is imported and no car records are written.
        lacks(out, "imported", "tdm_car_tax_fund_info:");
    }

    @Test
    void clearingUnitSaveRejectsRepeatedRooms() throws Exception {
        // Stored unit 50 holds room 900. Bill 50 re-saves it with an extra empty row and passes;
        // 101 repeats room 903 within itself; 102 takes room 900, which unit 50 already holds.
        String out = run("landAppreciation.ClearingUnitOp", "tdm_tdzzs_clearing_unit", "save",
                "'tdm_tdzzs_clearing_unit': [{'id': 50, 'entryentity': [{'roombasedata': {'id': 900}}]}]",
                "{'id': 50, 'entryentity': [{'roombasedata': {'id': 900}}, {}]}, {'id': 101, 'entryentity': [{'roombasedata': {'id': 903}},"
                        + " {'roombasedata': {'id': 903}}]}, {'id': 102, 'entryentity': [{'roombasedata': {'id': 900}}]}");
        has(out, "bill 2 (id 101): 本项目内重复添加房间，请检查数据。", "bill 3 (id 102): 与其他项目重复添加房间，请检查数据。", "1 of 3 bills passed");
    }

    @Test
    void clearingUnitUnauditPasses() throws Exception {
        // The bare id 50 names the stored unit; unaudit has nothing to refuse here.
        has(run("ClearingUnitUnauditOp", "tdm_tdzzs_clearing_unit", "unaudit", "'tdm_tdzzs_clearing_unit': [{'id': 50}]", "50"),
                "unaudit: 1 of 1 bills passed");
    }

    @Test
    void taxSourceDeleteSetsAssetsBackToNoSource() throws Exception {
        // The replace sets A1's status to 1, so the reset to 0 after deleting source 60 is
        // visible, and the stored sources end empty.
        String out = run("DeleteAssetDataStatusOpPlugin", "tdm_fcs_basic_info", "delete", ASSETS.replace("'0'", "'1'")
                + ", 'tdm_fcs_basic_info': [{'id': 60, 'assetdatas': [{'fbasedataid': {'id': 20}}]}]", "60");
        has(out, "{\"id\":20,\"assetcode\":\"A1\",\"sourcestatus\":\"0\"}", "tdm_fcs_basic_info: []");
    }

    @Test
    void highTechIprSaveChecksDatesTransferorAndOrg() throws Exception {
        // Bill 101 passes with equal accredit and due dates and a transfer (getway B) that has a
        // transferor and a date. Bill 102 accredits after its due date, 103 transfers with a blank
        // transferor, and 104 uses org 20, which user 1 may use but which is not a usable taxpayer
        // org.
        String out = run("HighTechIPRSaveOp", "tdm_hightech_ipr", "save", USER_ORGS,
                "{'id': 101, 'taxorg': {'id': 10}, 'accreditdate': '2024-01-01', 'duedate': '2024-01-01', 'getway': 'B', 'transferor': 'X',"
                        + " 'transferdate': '2023-01-01'}, {'id': 102, 'accreditdate': '2024-02-01', 'duedate': '2024-01-01'},"
                        + " {'id': 103, 'getway': 'B', 'transferor': '', 'transferdate': '2023-01-01'}, {'id': 104, 'taxorg': {'id': 20}}");
        has(out, "bill 2 (id 102): 授权日期要早于知识产权到期日期", "bill 3 (id 103): 获得方式为转让时，需填写出让方和出让日期",
                "bill 4 (id 104): 满足校验条件的税务组织不存在，请修改。", "1 of 4 bills passed");
    }

    @Test
    void highTechIncomeSaveChecksOrgPermission() throws Exception {
        // Bill 103 has no tax org yet passes. Afterwards the store holds 101 with org 10 and the
        // new 103, and 102 is not written.
        String out = run("HighTechIncomeSaveOp", "tdm_hightech_income", "save", USER_ORGS
                        + ", 'tdm_hightech_income': [{'id': 101}]", "{'id': 101, 'taxorg': {'id': 10}}, {'id': 102, 'taxorg': {'id': 20}}, {'id': 103}");
        has(out, "bill 2 (id 102): 满足校验条件的税务组织不存在，请修改。", "2 of 3 bills passed",
                "tdm_hightech_income: [{\"id\":101,\"taxorg\":{\"id\":10}},{\"id\":103}]");
    }

    @Test
    void highTechPersonSaveChecksOrgDatesAndUser() throws Exception {
        // Bill 102 leaves before it joins, 103 points at disabled user 6, and 104 uses org 20.
        // Bill 101 passes with entry and leave on the same day.
        String out = run("HighTechPersonSaveOp", "tdm_hightech_person", "save", USER_ORGS,
                "{'id': 101, 'taxorg': {'id': 10}, 'entrytime': '2024-01-01', 'leavetime': '2024-01-01', 'user': {'id': 5, 'enable': '1'}},"
                        + " {'id': 102, 'entrytime': '2024-02-01', 'leavetime': '2024-01-01'}, {'id': 103, 'user': {'id': 6, 'enable': '0'}},"
                        + " {'id': 104, 'taxorg': {'id': 20}}");
        has(out, "bill 2 (id 102): 离职时间不能小于入职时间，请修改。", "bill 3 (id 103): 满足校验条件的人员不存在，请修改。",
                "bill 4 (id 104): 满足校验条件的税务组织不存在，请修改。", "1 of 4 bills passed");
    }

    @Test
    void itemMappingEnableRefusesTheSameNumberAndSystemTwice() throws Exception {
        // Stored M1 on ERP is enabled, while M2 on ERP is not. Bill 50 re-enables itself and
        // passes, 101 clashes with 50, and 102 passes. Bill 103 then clashes with 102 within the
        // same batch, and 104 passes under system MES.
        String out = run("ItemMappingEnableOp", "tdm_item_mapping", "enable",
                "'tdm_item_mapping': [{'id': 50, 'number': 'M1', 'datasrc': 'ERP', 'enable': '1'}, {'id': 51, 'number': 'M2', 'datasrc': 'ERP', 'enable': '0'}]",
                "{'id': 50, 'number': 'M1', 'datasrc': 'ERP'}, {'id': 101, 'number': 'M1', 'datasrc': 'ERP'}, {'id': 102, 'number': 'M2', 'datasrc': 'ERP'},"
                        + " {'id': 103, 'number': 'M2', 'datasrc': 'ERP'}, {'id': 104, 'number': 'M2', 'datasrc': 'MES'}");
        has(out, "bill 2 (id 101): 存在相同编码和集成系统的已启用的项目映射关系，不允许重复启用。", "bill 4 (id 103): 存在相同编码", "3 of 5 bills passed");
    }

    @Test
    void rdWorkHoursImportChecksBaseDataAndSetsSource() throws Exception {
        // Bill 102 uses org 99, cost centre 81 and project 71, which the expected errors show are
        // absent from WORK_HOURS_BASE; the passing bill gets datasource 模板引入.
        String out = run("RdWorkHoursDetailImportOp", "tdm_rd_workhours_detail", "save", RulesTest.WORK_HOURS_BASE,
                "{'id': 101, 'taxorg': {'id': 10}, 'devproject': {'id': 70}, 'costcenter': {'id': 80}, 'personno': 'E01', 'startdate': '2024-01-01',"
                        + " 'enddate': '2024-01-05'}, {'id': 102, 'taxorg': {'id': 99}, 'devproject': {'id': 71}, 'costcenter': {'id': 81},"
                        + " 'personno': 'E03', 'startdate': '2024-03-01', 'enddate': '2024-03-02'}");
        has(out, "bill 2 (id 102): 税务组织不存在，请修改。", "bill 2 (id 102): 成本中心名称不存在，请修改。", "bill 2 (id 102): 研发项目编码不存在，请修改。",
                "1 of 2 bills passed", "\"enddate\":\"2024-01-05\",\"datasource\":\"模板引入\"");
    }

    @Test
    void solidWasteDeleteLogsEachBill() throws Exception {
        // Deleting 60 and 61 leaves only 62 stored and writes one operation log entry per deleted
        // bill, quoting its billno.
        String out = run("SolidWasteBillDeleteOp", "tdm_solid_waste_info", "delete",
                "'tdm_solid_waste_info': [{'id': 60, 'billno': 'S1'}, {'id': 61, 'billno': 'S2'}, {'id': 62, 'billno': 'S3'}]", "60, 61");
        has(out, "tdm_solid_waste_info: [{\"id\":62,\"billno\":\"S3\"}]",
                "bos_operationlog: [{\"bizappid\":\"ccxws\",\"bizobjid\":\"tdm_solid_waste_info\",\"opname\":\"删除\",\"opdescription\":\"编号S1，删除成功。\"",
                "\"opdescription\":\"编号S2，删除成功。\"");
    }

    @Test
    void originBillDeleteRemovesItsTaxSources() throws Exception {
        // Only source 1 is removed, because it has type ZSSYXX and points at bill 60. Source 2
        // points at 61 and source 3 has another type, so both stay.
        String out = run("TaxsourceBillDeleteOp", "tdm_noise_info", "delete", "'tdm_noise_info': [{'id': 60}, {'id': 61}], 'tsate_taxsource':"
                + " [{'id': 1, 'sourcetype': 'ZSSYXX', 'sourcebillid': 60}, {'id': 2, 'sourcetype': 'ZSSYXX', 'sourcebillid': 61},"
                + " {'id': 3, 'sourcetype': 'GTFWSYXX', 'sourcebillid': 60}]", "60");
        has(out, "tsate_taxsource: [{\"id\":2,\"sourcetype\":\"ZSSYXX\",\"sourcebillid\":61},{\"id\":3,");
    }

    @Test
    void landVatPrepaymentSaveChecksDuplicatesHouseTypesAndTakesRow25() throws Exception {
        // Twenty-four empty rows followed by one with hj 1234.5 put hj in row 25; the expected
        // ybtse shows that row is the one taken.
        String rows = "'entryentity': [" + String.join(", ", Collections.nCopies(24, "{}")) + ", {'hj': 1234.5}]";
        String bill = "'org': {'id': 10}, 'tdzzsxm': {'id': 7, 'paymentdeadline': 'season'}, " + rows;
        // Stored record 50 has org 10, project 7 and start 2024-04-01, so bill 102, with the same
        // start, is a duplicate. Bill 103 lists house type A twice, while 101 lists A and B and
        // passes.
        String out = run("WpxssyxxSaveOp", "tdm_tdzzs_wpxsswdj", "save",
                "'tdm_tdzzs_wpxsswdj': [{'id': 50, 'org': 10, 'tdzzsxm': 7, 'startdate': '2024-04-01', 'sblimit': 'season'}]",
                "{'id': 101, 'startdate': '2024-01-01', 'enddate': '2024-03-31', 'jmentry': [{'houtype': 'A'}, {'houtype': 'B'}], " + bill + "},"
                        + " {'id': 102, 'startdate': '2024-04-01', 'enddate': '2024-06-30', " + bill + "},"
                        + " {'id': 103, 'startdate': '2024-07-01', 'enddate': '2024-09-30', 'jmentry': [{'houtype': 'A'}, {'houtype': 'A'}], " + bill + "}");
        has(out, "bill 2 (id 102): “税务组织” “所属税期起” “项目名称” “所属税期止” 的组合值与其他表单重复，请至少修改一项。",
                "bill 3 (id 103): 同一房屋类型仅可维护一个减免性质。", "1 of 3 bills passed", "\"ybtse\":\"1234.5\"");
    }

    @Test
    void accountImportChecksBlanksAndDates() throws Exception {
        // Row 1 passes and gets default dates 1900-01-01 to 2099-12-31. Row 2 lacks an org, row
        // 3's number is a single space and counts as blank, and row 4 ends before it starts.
        String out = run("account.AccountImportPlugin", "tdm_account", "{'importtype': 'new'}", "",
                "{'org': {'number': 'O1'}, 'number': '1001'}, {'number': '1004'}, {'org': {'number': 'O1'}, 'number': ' '},"
                        + " {'org': {'number': 'O1'}, 'number': '1005', 'startdate': '2021-01-01', 'enddate': '2020-12-31'}");
        has(out, "row 2: 核算组织不能为空。", "row 3: 科目编码不能为空。", "row 4: 失效日期不能早于生效日期。", "failed rows: 3",
                "\"number\":\"1001\",\"startdate\":\"1900-01-01\",\"enddate\":\"2099-12-31\",\"sourcesystem\":\"苍穹\"");
    }

    @Test
    void assetSourceMarkingSetsTypeAndStatus() throws Exception {
        // Asset 1 has no flag. Asset 2 is a car source but is bound by ship source 60, so it also
        // ends with status 1. Asset 3's house source already exists (status 1), and asset 4 is
        // already a ship source, so only 1 and 2 change.
        String out = run("assetlist.AssetListSourceOp", "tdm_asset_data", "shipsource", "'tdm_asset_data': [{'id': 1, 'assetcode': 'A1'},"
                        + " {'id': 2, 'assetcode': 'A2', 'sourcetype': 'carsource', 'sourcestatus': '0'}, {'id': 3, 'assetcode': 'A3', 'sourcetype':"
                        + " 'fcssource', 'sourcestatus': '1'}, {'id': 4, 'assetcode': 'A4', 'sourcetype': 'shipsource'}],"
                        + " 'tdm_ship_tax_fund_info': [{'id': 60, 'assetdatas': [{'fbasedataid': {'id': 2}}]}]", "1, 2, 3, 4");
        has(out, "bill 3 (id 3): 操作失败。资产编码“A3”的税源“房产税源”已生成，请先解除资产绑定后重新标识税源。",
                "bill 4 (id 4): 资产编码“A4”的“税源标识”已为“船舶税源”，无需重复操作。", "message: 操作成功，资产编码“A1、A2”已更改“税源标识”为“船舶税源”。",
                "{\"id\":1,\"assetcode\":\"A1\",\"sourcetype\":\"shipsource\",\"sourcestatus\":\"0\"}",
                "{\"id\":2,\"assetcode\":\"A2\",\"sourcetype\":\"shipsource\",\"sourcestatus\":\"1\"}");
    }

    /**
     * Stored scheme 50 (P1) is enabled for 2024 and holds element 7 for org 10.
     */
    private static final String SCHEMES = "'tdm_element_time_cal': [{'id': 50, 'name': 'P1', 'enable': '1', 'startdate': '2024-01-01', 'enddate':"
            + " '2024-12-31', 'elemententity': [{'element': {'id': 7, 'name': 'E7'}}], 'orgentity': [{'org': {'id': 10, 'name': 'O10'}}]}";
    /**
     * Template for disabled 2024 schemes: the first argument is the id, reused by %<d in name P
     * plus id; the second is the element id, reused in its name. The org is always 10.
     */
    private static final String SCHEME = ", {'id': %d, 'name': 'P%<d', 'enable': '0', 'startdate': '2024-01-01', 'enddate': '2024-12-31',"
            + " 'elemententity': [{'element': {'id': %d, 'name': 'E%<d'}}], 'orgentity': [{'org': {'id': 10, 'name': 'O10'}}]}";

    @Test
    void elementSchemeSaveRefusesPairsHeldByAnother() throws Exception {
        // Bill 101 runs into 2025 and overlaps P1, so element 7 clashes, while element 8, held
        // only by disabled P51, does not. Bill 102 lies wholly after P1 and passes.
        String out = run("element.ElementTimeCalSaveOp", "tdm_element_time_cal", "save", SCHEMES + String.format(SCHEME, 51, 8) + "]",
                "{'id': 101, 'startdate': '2024-06-01', 'enddate': '2025-05-31', 'elemententity': [{'element': {'id': 7}}, {'element': {'id': 8}}],"
                        + " 'orgentity': [{'org': {'id': 10}}]}, {'id': 102, 'startdate': '2025-01-01', 'enddate': '2025-12-31',"
                        + " 'elemententity': [{'element': {'id': 7}}], 'orgentity': [{'org': {'id': 10}}]}");
        has(out, "bill 1 (id 101): 方案“P1”中已维护“O10”税务组织“E7”元素，请重新维护。", "1 of 2 bills passed");
        lacks(out, "“E8”");
    }

    @Test
    void elementSchemeEnableChecksTheBatchToo() throws Exception {
        // Scheme 51 takes element 8 first, so 52 then clashes with it within the batch, and 53
        // clashes with enabled P1 on element 7. The replace moves 54 into 2025, so it overlaps
        // nothing.
        String out = run("element.ElementTimeCalEnableOp", "tdm_element_time_cal", "enable",
                SCHEMES + String.format(SCHEME, 51, 8) + String.format(SCHEME, 52, 8) + String.format(SCHEME, 53, 7)
                        + String.format(SCHEME, 54, 7).replace("2024", "2025") + "]", "51, 52, 53, 54");
        has(out, "bill 2 (id 52): 方案“P51”中已维护“O10”税务组织“E8”元素，请重新维护。",
                "bill 3 (id 53): 方案“P1”中已维护“O10”税务组织“E7”元素，请重新维护。", "2 of 4 bills passed");
        lacks(out, "(id 54)");
    }

    @Test
    void deleteRefusedWhenDownstreamBillsExist() throws Exception {
        // Bills 60 and 62 have downstream links. Bill 62 has no tax org, so its message shows an
        // empty name. Bill 61 has no link and is deleted, so B2 leaves the store.
        String out = run("liquor.DelInPushValidatorOp", "tdm_liquor_bill", "delete", "'tdm_liquor_bill': [{'id': 60, 'billno': 'B1', 'taxorg':"
                + " {'id': 10, 'name': 'O10'}}, {'id': 61, 'billno': 'B2'}, {'id': 62, 'billno': 'B3'}], 'botp_link': [{'id': 1, 'sourceentity':"
                + " 'tdm_liquor_bill', 'sourcebillid': 60, 'targetentity': 'tdm_next', 'targetbillid': 90}, {'id': 2, 'sourceentity':"
                + " 'tdm_liquor_bill', 'sourcebillid': 62, 'targetentity': 'tdm_next', 'targetbillid': 91}]", "60, 61, 62");
        has(out, "bill 1 (id 60): “O10”“B1”：已生成下游单据，不允许删除。", "bill 3 (id 62): “”“B3”：已生成下游单据，不允许删除。",
                "tdm_liquor_bill: [{\"id\":60,");
        lacks(out, "\"B2\"");
    }

    @Test
    void operationRefusedForUnauditedTaxOrg() throws Exception {
        // Org 20 is unaudited and org 30 has no tax main record, so both fail, while bill 104 with
        // no tax org passes.
        String out = run("liquor.TaxOrgValidatorOp", "tdm_liquor_bill", "submit", TAX_MAIN,
                "{'id': 101, 'taxorg': {'id': 20}}, {'id': 102, 'taxorg': {'id': 10}}, {'id': 103, 'taxorg': {'id': 30}}, {'id': 104}");
        has(out, "bill 1 (id 101): 当前税务组织未审核或不可用，无法执行当前操作。", "bill 3 (id 103): 当前税务组织未审核或不可用", "2 of 4 bills passed");
    }

    @Test
    void rdExpenseImportAlwaysRunsInBatches() throws Exception {
        // Even a single row goes through batch import and is stored with id 1.
        has(run("rdesdexpense.RdesdExpenseImportPlugin", "tdm_rdesd_expense", "{'importtype': 'new'}", "", "{'billno': 'E1'}"),
                "import in batches", "tdm_rdesd_expense: [{\"billno\":\"E1\",\"id\":1}]");
    }

    @Test
    void rdExpenseSaveChecksOrgStartDayProjectAndType() throws Exception {
        // User 1 has all-org permission, and org 20 is a taxpayer whose tax main record is
        // unaudited. Project 71 was created by org 20 while the bill uses org 10, expense type 41
        // is unaudited, and bill 103 starts on the 15th.
        String out = run("rdesdexpense.RdesdExpenseSaveOp", "tdm_rdesd_expense", "save", TAX_MAIN + ", 'bos_user': [{'id': 1, 'allorgperm': true}],"
                        + " 'bastax_taxorg': [{'id': 10, 'org': 10, 'istaxpayer': true, 'status': '1'}, {'id': 20, 'org': 20, 'istaxpayer': true, 'status': '1'}],"
                        + " 'tpo_rdesd_expense_type': [{'id': 40, 'status': 'C', 'enable': '1'}, {'id': 41, 'status': 'A', 'enable': '1'}],"
                        + " 'bd_project': [{'id': 70, 'createorg': 10, 'status': 'C', 'enable': '1'}, {'id': 71, 'createorg': 20, 'status': 'C', 'enable': '1'}]",
                "{'id': 101, 'taxorg': {'id': 10}, 'startdate': '2024-01-01', 'baseproject': {'id': 70}, 'type': {'id': 40}},"
                        + " {'id': 102, 'taxorg': {'id': 20}, 'startdate': '2024-01-01', 'type': {'id': 40}},"
                        + " {'id': 103, 'taxorg': {'id': 10}, 'startdate': '2024-01-15', 'type': {'id': 40}},"
                        + " {'id': 104, 'taxorg': {'id': 10}, 'startdate': '2024-01-01', 'baseproject': {'id': 71}, 'type': {'id': 40}},"
                        + " {'id': 105, 'taxorg': {'id': 10}, 'startdate': '2024-01-01', 'type': {'id': 41}}");
        has(out, "bill 2 (id 102): 满足校验条件的税务组织不存在，请修改。", "bill 3 (id 103): 开始时间只能为1日，请修改。",
                "bill 4 (id 104): 满足校验条件的项目编码不存在，请修改。", "bill 5 (id 105): 满足校验条件的研发费用类型不存在，请修改。", "1 of 5 bills passed");
    }

    @Test
    void voucherImportChecksAmountsAndCopiesSubject() throws Exception {
        // Row 1 passes and copies its debit into nowriteoff and its subject's name and number into
        // subaccount6 and billno. Row 2 lacks isadjust, row 3 has neither amount, and row 4 has
        // both.
        String out = run("recording.VoucherDataImportPlugin", "tdm_voucher_data", "{'importtype': 'new'}", "",
                "{'vouchercode': 'V1', 'isadjust': '0', 'debitlocalcurrency': '100.50', 'balance': {'name': '应交增值税', 'number': '2221'}},"
                        + " {'vouchercode': 'V2', 'debitlocalcurrency': '1'}, {'vouchercode': 'V3', 'isadjust': '0'},"
                        + " {'vouchercode': 'V4', 'isadjust': '0', 'debitlocalcurrency': '1', 'creditlocalcurrency': '2'}");
        has(out, "row 2: 请填写调整期。", "row 3: 同一行数据借方金额和贷方金额需录入一项，请修改。", "row 4: 同一行数据，借方金额和贷方金额不能同时录入，请修改。",
                "\"nowriteoff\":\"100.50\",\"subaccount6\":\"应交增值税\",\"billno\":\"2221\",\"datasource\":\"模板引入\",\"datasourcenew\":\"1\"");
        lacks(out, "\"V2\"", "\"V3\"", "\"V4\"");
    }

    @Test
    void specialGroupReductionSaveChecksMonthAmountsAndDuplicates() throws Exception {
        // Stored record 50 holds org 10 for March 2024. Bill 101 is February of a leap year and
        // passes, 102 spans two months, 103 sets djsybnysry to 0.00, and 104 repeats the March
        // start date.
        String out = run("yhgl.TsqtReductOp", "tdm_tsqt_reduct", "save",
                "'tdm_tsqt_reduct': [{'id': 50, 'org': 10, 'startdate': '2024-03-01', 'enddate': '2024-03-31'}]",
                "{'id': 101, 'org': {'id': 10}, 'startdate': '2024-02-01', 'enddate': '2024-02-29', 'zzjytysb': 100},"
                        + " {'id': 102, 'org': {'id': 10}, 'startdate': '2024-02-01', 'enddate': '2024-03-31', 'zzjytysb': 100},"
                        + " {'id': 103, 'org': {'id': 10}, 'startdate': '2024-04-01', 'enddate': '2024-04-30', 'djsybnysry': 0.00},"
                        + " {'id': 104, 'org': {'id': 10}, 'startdate': '2024-03-01', 'enddate': '2024-03-31', 'jdlkpkrk': 5.5}");
        has(out, "bill 2 (id 102): 请选择一个完整月份", "bill 3 (id 103): 定额扣除标准金额数据不为0。", "bill 4 (id 104): 该税务组织当月已存在数据", "1 of 4 bills passed");
    }
}
