/*
 * Formats people-days and money for display. A shared private helper rounds the value, and the
 * result is inserted into a localized unit template.
 */
package kd.fi.fatvs.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;

/**
 * 金额、人效的展示文本：保留两位小数（四舍五入，去掉末尾的0），带单位；空值按0展示。
 */
public class AmountHelper {

    /**
     * 节约人效，如 12.5人天；separator 放在数值与单位之间
     */
    public static String getStrPeopleWork(BigDecimal peopleWork, String separator) {
        // The separator is appended to the number before substitution, so it ends up between the
        // value and the unit.
        return String.format(ResManager.loadKDString("%s人天", "AmountHelper_0", "fi-fatvs-common"),
                format(peopleWork) + separator);
    }

    /**
     * 节约资金，如 1234.56元；separator 放在数值与单位之间
     */
    public static String getStrSaveMoney(BigDecimal saveMoney, String separator) {
        return String.format(ResManager.loadKDString("%s元", "AmountHelper_1", "fi-fatvs-common"),
                format(saveMoney) + separator);
    }

    private static String format(BigDecimal value) {
        BigDecimal amount = value == null ? BigDecimal.ZERO : value;
        // For example, 12.50 becomes 12.5 and 1234.567 becomes 1234.57. 100 stays 100, because
        // toPlainString avoids the 1E+2 form left by stripping zeros.
        return amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
