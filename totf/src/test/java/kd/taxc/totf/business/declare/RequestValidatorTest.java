/*
 * Drives RequestValidator.validateDeclareRequest with requests built from an org id and an execute
 * time. It checks that a valid request passes and that each failed check throws a KDBizException
 * with its own message. Some cases first add orgs or clear the tax main's qtsfentity rows to reach
 * the later checks.
 */
package kd.taxc.totf.business.declare;

import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.vo.DeclareRequest;
import kd.taxc.totf.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RequestValidatorTest {

    @BeforeEach
    void setUp() {
        World.build();
    }

    static DeclareRequest request(String orgId, Date executeTime) {
        DeclareRequest request = new DeclareRequest();
        request.setOrgId(orgId);
        request.setExecuteTime(executeTime);
        return request;
    }

    /**
     * Returns the message of the exception the validator must throw; the test fails when none is
     * thrown.
     */
    static String failure(String orgId, Date executeTime) {
        return assertThrows(KDBizException.class, () -> RequestValidator.validateDeclareRequest(request(orgId, executeTime))).getMessage();
    }

    @Test
    void aRequestOfAnEnabledTaxMainWithItsCardPasses() {
        RequestValidator.validateDeclareRequest(request("1", date("2026-04-01")));
        // 2020-01-01 itself passes and the day before is refused, so the boundary is inclusive.
        assertTrue(RequestValidator.verifyRegistertime("1", date("2020-01-01")));
        assertFalse(RequestValidator.verifyRegistertime("1", date("2019-12-31")));
    }

    @Test
    void eachFailingCheckGivesItsOwnMessage() {
        Date time = date("2026-04-01");
        // A blank id, a null time and a non-digit id fail on the request alone; id 2 is not a
        // saved org.
        assertEquals("请求参数错误，orgId为空", failure("", time));
        assertEquals("请求参数错误，executeTime为空", failure("1", null));
        assertEquals("请求参数错误，组织ID包含非数字字符", failure("1a", time));
        assertEquals("组织不存在。", failure("2", time));
        // Org 3 exists with enable 0; org 4 is enabled but has no tax main.
        World.save("bos_org", "id", 3L, "number", "ORG03", "name", "停用组织", "enable", "0");
        assertEquals("组织停用组织未启用。", failure("3", time));
        World.save("bos_org", "id", 4L, "number", "ORG04", "name", "无主体组织", "enable", "1");
        assertEquals("该组织未维护税务主体信息，不能申报。", failure("4", time));
        // Emptying qtsfentity on the fixture tax main and saving it makes org 1 fail as tax type
        // not enabled.
        World.taxMain.getDynamicObjectCollection("qtsfentity").clear();
        SaveServiceHelper.save(new DynamicObject[]{World.taxMain});
        assertEquals("其他税费税种尚未启用。", failure("1", time));
        // After a yearly card from 2020-01-01 is added for this item, a mid-2019 period fails on
        // the register time instead.
        World.card(kd.taxc.bdtaxr.common.constant.ZspmConstant.ID_CJRJYBZJ_ZPSM, null, "year", "2020-01-01");
        assertEquals("当前确认申报的所属税期不得早于企业登记时间", failure("1", date("2019-06-30")));
    }
}
