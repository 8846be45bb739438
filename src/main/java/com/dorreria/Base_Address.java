/*
 * Serializable delivery-address record; Address() gives the area and detail as one display string.
 */
package com.dorreria;

import java.io.Serializable;

public class Base_Address implements Serializable {
	  /**
     * 地址ID
     */
    public int AddrID;
    /**
     * 所在地区
     */
    public String Area;
    /**
     * 详细地址
     */
    public String Detail;
    /**
     * 收货人名称
     */
    public String Name;
    /**
     * 联系人电话
     */
    public String Phone;
    /**
     * 邮编
     */
    public String PostCode;
    /**
     * 是否默认地址
     */
    public boolean IsDefault;

    public String Address()
    {
        // A null part prints as "null", e.g. Area "X" with Detail null gives "X null".
        return this.Area + " " + this.Detail;
    }
	
}
