/*
 * Formats amounts as strings with exactly two decimals, returning "0.00" when the input cannot be
 * formatted.
 */
package com.quadania.mobileappsdk.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Function : 处理金额相关的工具类
 */

public class MoneyUtils {


    /**
     * 格式化费用，小数点后保留两位
     * @param fee
     * @return
     */
    public static String formatFee(float fee){
        // Zero, negatives and NaN skip formatting, and infinity throws inside BigDecimal and is
        // caught, so all of these give "0.00".
        if (fee>0.0f){
            // The float is converted by its exact binary value, so 1.005f, stored just below
            // 1.005, rounds to "1.00".
            try {
                //将收入四舍五入保留两位小数
                float roundedFee = new BigDecimal(fee).setScale(2,
                        BigDecimal.ROUND_HALF_UP).floatValue();

                // "##0.00" keeps at least one integer digit and two decimals, so 0.5 prints as
                // "0.50"; the decimal separator follows the default locale.
                DecimalFormat decimalFormat= new DecimalFormat("##0.00");
                return decimalFormat.format(roundedFee);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return "0.00";
    }


    /**
     * 格式化费用，小数点后保留两位
     * @param fee
     * @return
     */
    public static String formatFee(String fee){
        // Unlike the float version, this keeps negatives: " -1.5 " gives "-1.50". Text that
        // BigDecimal cannot parse gives "0.00".
        if (fee!=null) {
            try {
                //将收入四舍五入保留两位小数
                BigDecimal roundedFee = new BigDecimal(fee.trim()).setScale(2,
                        BigDecimal.ROUND_HALF_UP);

                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                return decimalFormat.format(roundedFee);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "0.00";
    }

}
