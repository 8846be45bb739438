/*
 * Serializable coupon view model; StatusStr() maps the disabled, valid and used-times fields to
 * one of three status labels.
 */
package com.dorreria;

import java.io.Serializable;

public class WD_MyDisount_VM implements Serializable {
    /**
     * 优惠券ID
     */
    public String ConditionIDStr;
    /**
     * 开始限制金额（优价条件）
     */
    public String ConditionStr;
    /**
     * 优惠券标题
     */
    public String Title;
    /**
     * 优惠券编号
     */
    public String Number;
    /**
     * 使用次数，使用次数＞0表示无法使用
     */
    public int UsedTimes;
    /**
     * 开始使用日期
     */
    public String BeginDateStr;
    /**
     * 过期日期
     */
    public String OverDateStr;
    /**
     * 优惠券图片
     */
    public String ImgPicStr;
    /**
     * 是否禁用
     */
    public boolean Disabled;
    /**
     * 是否有效
     */
    public boolean Isvalid;

    public String StatusStr() {
        String result = "";
        // "可使用" needs all three: not disabled, valid, and zero uses. Otherwise a use count above
        // zero wins, so a disabled coupon used once gives "已使用"; anything else, such as disabled
        // but unused, falls to "已过期".
        if ( !this.Disabled && this.Isvalid && this.UsedTimes == 0)
        {
            result = "可使用";
        }
        else if (this.UsedTimes > 0)
        {
            result = "已使用";
        }
        else
        {
            result = "已过期";
        }
        return result;
    }
}
