/*
 * Brand, type, engine and year text with a default flag and recommended products keyed by string.
 */
package com.dorreria;

import java.util.HashMap;

public class CXK_MyCartInfo_VM {
	public String BrandName;
	public String BrandImg;
	public String TypeName;
	public String CarEngine;
	public String Year;
	public Boolean IsDefault;
	public HashMap<String, Base_Product> Recommends;
}
