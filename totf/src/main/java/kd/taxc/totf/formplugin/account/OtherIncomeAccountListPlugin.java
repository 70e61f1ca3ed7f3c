/*
 * Formats two list columns for display: the startdate cell shows the start and end dates joined by
 * a hyphen in the Chinese date format, and the operatorno cell shows the number after
 * StringUtil.dealWithSensitive.
 */
package kd.taxc.totf.formplugin.account;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class OtherIncomeAccountListPlugin extends AbstractListPlugin {
    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    private static final String OPERATORNO = "operatorno";

    @Override
    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        if(STARTDATE.equals(columnDesc.getKey())){
            String startdate = DateUtils.format(data.getDate(STARTDATE),DateUtils.YYYYMMDD_CHINESE);
            String enddate = DateUtils.format(data.getDate(ENDDATE),DateUtils.YYYYMMDD_CHINESE);
            // The end date is shown inside the startdate cell, so this one column carries the
            // whole period as a single range.
            e.setFormatValue(startdate+"-"+enddate);
        }
        if(OPERATORNO.equals(columnDesc.getKey())){
            String operatorno = StringUtil.dealWithSensitive(data.getString(OPERATORNO));
            e.setFormatValue(operatorno);
        }
    }
}
