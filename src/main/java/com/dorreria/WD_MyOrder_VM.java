/*
 * Serializable order view that bundles a Base_Order, product and integer count lists, a receiving
 * address and a map from string to float amounts.
 */
package com.dorreria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WD_MyOrder_VM implements Serializable {
	public Base_Order Order;
	public String Title;
	public String Evaluation;
	public ArrayList<Base_Product> Products;
	public ArrayList<Integer> ProductCount;
	public Base_Address ReceiveAddr;
	public HashMap<String, Float> PostMeths;
}
