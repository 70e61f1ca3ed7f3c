package kd.taxc.totf.business.engine;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Recomputes a water fund summary row from its detail total.
 */
public class WaterFundHelper {

    /**
     * 应税项为明细合计，本期应纳税额 = 应税项 × 税率，本期应补退税额 = 本期应纳税额 - 减免税额 - 本期已缴税额
     * @param summary totf_water_fund
     * @param totalamount
     */
    public static void calculateAmounts(DynamicObject summary, BigDecimal totalamount) {
        summary.set("taxableitem", totalamount);
        BigDecimal bqynse = totalamount.multiply(summary.getBigDecimal("taxrate")).setScale(2, RoundingMode.HALF_UP);
        summary.set("bqynse", bqynse);
        summary.set("bqybtse", bqynse.subtract(summary.getBigDecimal("deductionamount")).subtract(summary.getBigDecimal("bqyjse")).setScale(2, RoundingMode.HALF_UP));
    }
}
