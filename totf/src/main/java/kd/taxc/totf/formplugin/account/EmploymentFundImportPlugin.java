/*
 * Screens the rows of an employment-fund import before the base batch import saves them. Each row
 * is checked in validBillData, which collects every problem into one message. A row with any
 * message is logged as failed at its start index and removed, and a clean row gets its average
 * salary derived. checkNumeric writes cleaned numbers back into the row, so setDefaultValue, which
 * runs after validation, reads staff and salary without thousands separators. Only the rows still
 * in the list reach super.save.
 */
package kd.taxc.totf.formplugin.account;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;

public class EmploymentFundImportPlugin extends BatchImportPlugin {

	/**
	 * Ends each appended message, so several errors for one row come out on separate lines.
	 */
	private final static Character lineBreak = '\n';

	@Override
	protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {

		Iterator<ImportBillData> it = rowdatas.iterator();
		// Rows are dropped through the iterator, which lets a row be removed from the list while
		// it is being looped over.
		while (it.hasNext()) {
			StringBuilder message = new StringBuilder();
			ImportBillData data = it.next();
			// 数据校验
			validBillData(data, message);
			if (StringUtils.isNotBlank(message.toString())) {
				logger.log(data.getStartIndex(), message.toString()).fail();
				it.remove();// 移出该行数据，不处理。
			} else {
				//设置默认值
				setDefaultValue(data.getData());
			}
		}
		return super.save(rowdatas, logger);
	}
	

	private void validBillData(ImportBillData data, StringBuilder message) {
		//查询组织,查看是否审核、是否存在、是否有权限
		JSONObject org = data.getData().getJSONObject("org");
		// A row without an org gets the org message.
		DynamicObject orgObject = org == null ? null : QueryServiceHelper.queryOne("tctb_tax_main", "id,taxorg.id",
				new QFilter[] {new QFilter("number","=",org.get("number"))});
		if (orgObject != null) {
			// Permission is checked for the current user against the tax org linked to the tax
			// main record that was found.
			Boolean permission = PermissionUtils.getPermByUserIdOrg(orgObject.getLong("taxorg.id"),
					RequestContext.get().getCurrUserId(), "totf", "totf_employment_fund", "47150e89000000ac");
			// Failing the tax-main check or lacking permission gives the same message as a missing
			// org.
			if (!TaxcMainDataServiceHelper.isTaxcMainByOrgNum(org.getString("number")).isSuccess() || !permission) {
				errorMsg(message, ResManager.loadKDString("税务组织不符合要求，请检查税务组织是否存在、或是否有权限、或是否已审核、或是否已启用", "EmploymentFundImportPlugin_0", "taxc-totf"));
			}
		} else {
			errorMsg(message, ResManager.loadKDString("税务组织不符合要求，请检查税务组织是否存在、或是否有权限、或是否已审核、或是否已启用", "EmploymentFundImportPlugin_0", "taxc-totf"));
		}
		//查询税务机关,查看是否存在、是否启用
		JSONObject taxoffice = data.getData().getJSONObject("taxoffice");
		// A row with no tax office passes this check; only a tax office number that is given must
		// exist and be enabled.
		if (taxoffice != null) { 
			DynamicObject taxofficeExist = QueryServiceHelper.queryOne("bastax_taxorgan", "id,enable", new QFilter[] {new QFilter("number","=",taxoffice.get("number"))});
			if (taxofficeExist == null){
				errorMsg(message, ResManager.loadKDString("税务机关不存在与税务基础服务-税务机关资料里，请检查录入的税务机关编码", "EmploymentFundImportPlugin_1", "taxc-totf"));
			} else if (taxofficeExist.getString("enable").equals("0")) {
				errorMsg(message, ResManager.loadKDString("税务机关为禁用状态", "EmploymentFundImportPlugin_2", "taxc-totf"));
			}
		}
		//征收品目检验
		JSONObject zspm = data.getData().getJSONObject("zspm");
		if (zspm != null) {
			// A given collection item must carry this one number; a blank zspm is not checked.
			if (!"0085".equals(zspm.getString("number"))) {
				errorMsg(message, ResManager.loadKDString("征收品目不是残疾人就业保障金的征收品目", "EmploymentFundImportPlugin_3", "taxc-totf"));
			}
		}
		//检验数值是否正确
		checkNumeric(data.getData(), "salary", ResManager.loadKDString("上年在职职工工资总额", "EmploymentFundImportPlugin_4", "taxc-totf"), message);
		checkNumeric(data.getData(), "staffnumber", ResManager.loadKDString("上年在职职工人数", "EmploymentFundImportPlugin_5", "taxc-totf"), message);
		checkNumeric(data.getData(), "ratio", ResManager.loadKDString("应安排残疾人就业比例", "EmploymentFundImportPlugin_6", "taxc-totf"), message);
		checkNumeric(data.getData(), "disablednumber", ResManager.loadKDString("上年实际安排残疾人就业人数", "EmploymentFundImportPlugin_7", "taxc-totf"), message);
		checkNumeric(data.getData(), "bqyjse", ResManager.loadKDString("本期已缴费额", "EmploymentFundImportPlugin_8", "taxc-totf"), message);
	}
	
	private static void errorMsg(StringBuilder errors, String msg) {
		errors.append(msg).append(lineBreak);
	}
	
	//设置平均工资 
	private static void setDefaultValue(JSONObject data) { 
		//设置平均工资 - 上年在职职工工资总额/上年在职职工人数
		BigDecimal staffnumbers = data.getBigDecimal("staffnumber");
		BigDecimal salary = data.getBigDecimal("salary");
		BigDecimal averagesalary = data.getBigDecimal("averagesalary");
		// Blank staff or salary, or zero or negative staff, keeps whatever averagesalary was imported.
		if (staffnumbers != null && salary != null && staffnumbers.compareTo(BigDecimal.ZERO)>0) {
			// Rounded to two places HALF_UP: a salary of 120000 over 7 staff is 17142.857…, stored
			// as 17142.86.
			averagesalary = salary.divide(staffnumbers, 2, RoundingMode.HALF_UP);
			data.put("averagesalary", averagesalary);
		}   
	}
	
	private boolean checkNumeric (JSONObject data, String key, String fieldName, StringBuilder message) {
		String value = data.getString(key);
		if (value == null) { //不填值不进行校验
			return true;
		}
		// Thousands separators are removed, so "1,200.50" passes and is imported as 1200.50. "1.2.3"
		// fails.
		value = value.replaceAll(",", "");
		// A leading digit is required, so ".5" fails while "5." and "-5" pass.
		if (!value.matches("^[+-]?\\d+[\\.\\d]?\\d*+$")) {
			errorMsg(message, String.format(ResManager.loadKDString("%s：格式不正确", "EmploymentFundImportPlugin_9", "taxc-totf"), fieldName));
			return false;
		}
		// The string without separators replaces the original, so later steps and the save see the
		// cleaned value.
		data.put(key, value);
		return true;
	}
}
