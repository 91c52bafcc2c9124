/*
 * Holds the save checks for special-group reduction records: the period must be exactly one
 * calendar month, and a tax org may not have two records with the same start date. checkData
 * returns an empty string on success, so callers test the message rather than a flag.
 */
package kd.taxc.tdm.business.yhgl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;

/**
 * 特殊群体减免
 */
public class TsqtReductService {

    /**
     * 起止日期为同一个完整月份
     */
    public boolean validDate(Date startdate, Date enddate) {
        return DateUtils.validDateRange("month", startdate, enddate);
    }

    /**
     * 同一组织同一起始日期已有其他数据时返回提示，否则返回空串
     */
    public String checkData(DynamicObject data) {
        QFilter[] filters = {new QFilter("org", "=", data.getLong("org")), new QFilter("startdate", "=", data.getDate("startdate")),
                new QFilter("id", "!=", data.getPkValue())};
        if (QueryServiceHelper.exists(data.getDataEntityType().getName(), filters)) {
            return ResManager.loadKDString("该税务组织当月已存在数据，请勿重复维护。", "TsqtReductService_0", "taxc-tdm-business");
        }
        return "";
    }
}
