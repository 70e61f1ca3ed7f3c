// Stand-in for the tax library's licence server: it always refuses, with no data.
package kd.taxc.bdtaxr.common.helper.tctb.taxclicense;

import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcLicenseCheckDataServiceHelper {
    public static TaxResult<Boolean> check(Long orgId, String appId) {
        return TaxResult.fail("许可校验未通过。");
    }
}
