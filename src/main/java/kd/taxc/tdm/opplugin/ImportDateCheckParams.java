/*
 * Immutable value: all three fields are final and set once in the constructor, which accepts null
 * dates unchanged.
 */
package kd.taxc.tdm.opplugin;

import java.util.Date;

/**
 * 引入日期交叉校验参数：单据id与起止日期
 */
public class ImportDateCheckParams {
    private final long billId;
    private final Date startDate;
    private final Date endDate;

    public ImportDateCheckParams(long billId, Date startDate, Date endDate) {
        this.billId = billId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getBillId() {
        return billId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
