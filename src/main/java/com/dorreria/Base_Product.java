/*
 * Serializable product record with price, stock, sales and comment counts; HasStore() tells
 * whether any stock is left.
 */
package com.dorreria;

import java.io.Serializable;

public class Base_Product implements Serializable {
	/**
	 * 商品ID
	 */
	public String ProductID;
	/**
	 * 名称
	 */
	public String ProductTitle;
	/**
	 * 图片
	 */
	public String ProductImg;
	/**
	 * 价格
	 */
	public Float ProductPrice;
	/**
	 * 库存
	 */
	public int StoreCount;
	/**
	 * 销售数量
	 */
	public int BuyCount;
	/**
	 * 购买推荐率
	 */
	public String RecommendResult;
	/**
	 * 评论数
	 */
	public int CommentsCount;

	public boolean HasStore() {
		// Zero or negative stock counts as out of stock.
		return this.StoreCount > 0;
	}
}
