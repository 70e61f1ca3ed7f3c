/*
 * Validates a DeclareRequest before a declaration runs and throws KDBizException at the first
 * check that fails. validateDeclareRequest first requires orgId and executeTime. It then parses
 * orgId and runs these checks in order: organisation enablement and taxpayer authorisation (both
 * via the tctb OrgCheckService), enablement of other taxes and fees, and registertime against
 * executeTime. Later checks do not run once an earlier one throws.
 */
package kd.taxc.totf.business.declare;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.DeclareRequest;

public class RequestValidator {
    private static final Log LOGGER = LogFactory.getLog(RequestValidator.class);
    /**
     * 验证请求
     */
    public static void validateDeclareRequest(DeclareRequest requestVo) {

        // Both fields are checked before parsing, so a missing value is reported by name rather
        // than failing later.
        if (EmptyCheckUtils.isEmpty(requestVo.getOrgId())) {
            throw new KDBizException(ResManager.loadKDString("请求参数错误，orgId为空", "RequestValidator_0", "taxc-totf", new Object[0]));
        }
        if (EmptyCheckUtils.isEmpty(requestVo.getExecuteTime())) {
            throw new KDBizException(ResManager.loadKDString("请求参数错误，executeTime为空", "RequestValidator_1", "taxc-totf", new Object[0]));
        }
        // The try covers every later step. A NumberFormatException from any of them, including the
        // parse inside verifyRegistertime, is reported as an orgId with non-numeric characters.
        try {
            long orgId = Long.parseLong(requestVo.getOrgId());

            //获取组织状态
            orgEnable(orgId);

            // This check receives orgId as the original string and passes the CCXWS declare page
            // to the service. The other checks take the parsed long.
            isTaxPayerAuth(requestVo.getOrgId());

            isEnableTaxcCard(orgId);

            // A false result means the organisation's registertime falls after executeTime, so the
            // requested tax period predates registration.
            boolean verifyRegisterTimeSuccess = verifyRegistertime(requestVo.getOrgId(), requestVo.getExecuteTime());
            if (!verifyRegisterTimeSuccess) {
                throw new KDBizException(ResManager.loadKDString("当前确认申报的所属税期不得早于企业登记时间", "RequestValidator_2", "taxc-totf", new Object[0]));
            }

        }catch (NumberFormatException e){
            throw new KDBizException(ResManager.loadKDString("请求参数错误，组织ID包含非数字字符", "RequestValidator_3", "taxc-totf", new Object[0]));
        }
    }

    private static void orgEnable(Long orgId) {
        // The check is dispatched to the taxc/tctb OrgCheckService with the org id and true. The
        // returned map's code and failInfo entries decide whether to throw and with which message.
        Map<String, String> map = (Map)DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "orgEnable", new Object[]{orgId, true});
        if (StringUtils.equalsIgnoreCase(map.get("code"), "true")) {
            throw new KDBizException(map.get("failInfo"));
        }
    }

    private static void isTaxPayerAuth(String orgId) {
        Map<String, String> map = (Map)DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "isTaxPayerAuth", new Object[]{orgId, TemplateEnum.CCXWS.getDeclarePage(), true});
        if (StringUtils.equalsIgnoreCase(map.get("code"), "true")) {
            throw new KDBizException(map.get("failInfo"));
        }
    }

    private static void isEnableTaxcCard(Long orgid) {
        // A failed lookup throws with the result's own message. A successful lookup whose data is
        // false throws the not-enabled message.
        TaxResult<Boolean> result = TaxcMainDataServiceHelper.isTaxcMainQtsfEnableByOrgId(orgid);
        if (result.isSuccess()) {
            Boolean qtsfEnable = result.getData();
            if (!qtsfEnable) {
                throw new KDBizException(ResManager.loadKDString("其他税费税种尚未启用。", "RequestValidator_4", "taxc-totf", new Object[0]));
            }
        } else {
            throw new KDBizException(result.getMessage());
        }
    }

    /**
     * 校验所属税期是否早于登记时间
     * @param orgId
     * @param executeTime
     * @return
     */
    public static boolean verifyRegistertime( String orgId , Date executeTime ){
        // The result starts as true, so every case without a usable registration time passes.
        boolean isSuccess = true ;
        // A blank orgId is accepted without any lookup.
        if (StringUtil.isNotBlank(orgId)){
            TaxResult<DynamicObject> result = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(Long.parseLong(orgId));
            // If the main-data lookup fails or returns no record, the check passes instead of
            // blocking the declaration.
            if (result.isSuccess() && EmptyCheckUtils.isNotEmpty(result.getData())) {
                DynamicObject dynamicObject = result.getData() ;
                Date fregistertime = dynamicObject.getDate("registertime");

                //登记时间晚于所属税期时不可以申报
                if(Objects.nonNull(fregistertime) && fregistertime.after(executeTime)){
                    // Only a non-null registertime strictly after executeTime fails. Equal times
                    // pass because Date.after is strict.
                    isSuccess = false ;
                }
            }
            return isSuccess ;
        } else {
            return true ;
        }

    }

    /**
     * 检测申报项目是否存在
     */
    public static boolean checkDeclareItemsExists(boolean combineDeclare , EngineModel engineModel , List<DynamicObject> declareItemList ){
        return true ;
    }


}
