/*
 * Loads the enabled element time-calculation schemes whose validity overlaps a given range, with
 * their element and org entries.
 */
package kd.taxc.tdm.business.element;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 要素取数时间方案
 */
public class ElementTimeCalBussiness {

    /**
     * 有效期与 [startdate, enddate] 有交叉的已启用方案
     */
    public static DynamicObject[] loadValidTimeCal(Date startdate, Date enddate) {
        // Inclusive overlap test: a scheme ending exactly on startdate still counts.
        QFilter filter = new QFilter("enable", "=", "1").and("startdate", "<=", enddate).and("enddate", ">=", startdate);
        return BusinessDataServiceHelper.load("tdm_element_time_cal", "id,name,startdate,enddate,elemententity,orgentity", filter.toArray());
    }
}
