/*
 * Favorite entry; IsHas() is true only while Store is above zero.
 */
package com.dorreria;

public class WD_MyFavorite_VM {
    public String Title;
    public int ID;
	public String ImageSrc;
	public int Store;
	public float Price;
	
	public boolean IsHas()
	{
	   return Store > 0;
	}
}
