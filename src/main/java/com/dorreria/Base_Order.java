/*
 * Serializable order record holding its number, title, numeric status, date as text, credits and
 * the money amounts (coupon discount, amount due, postage, amount actually paid), plus payment
 * type.
 */
package com.dorreria;

import java.io.Serializable;

public class Base_Order implements Serializable {
	 /**
     * 订单编号
     */
    public String OrderID;
    /**
     * 标题
     */
    public String Title;
    /**
     * 状态
     */
    public int Status;
    /**
     * 订单日期
     */
    public String OrderDT;
    /**
     * 总积分
     */
    public int Credits;
    /**
     * 优惠券优惠金额
     */
    public float Discount;
    /**
     * 应付总金额
     */
    public float Payment;
    /**
     * 运费
     */
    public float PostBill;
    /**
     * 实付总金额
     */
    public float RealPay;
    /**
     * 付款方式
     */
    public String PayType;
}
