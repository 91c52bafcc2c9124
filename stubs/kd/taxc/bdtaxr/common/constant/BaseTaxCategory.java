// Stand-in for the tax cloud's base module: tax category codes.
package kd.taxc.bdtaxr.common.constant;

public class BaseTaxCategory {
    /** 车船税 */
    public static final String CCS = "ccs";
}
