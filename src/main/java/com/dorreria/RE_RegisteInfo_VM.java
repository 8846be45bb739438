/*
 * Serializable registration form state; IsSamePSW compares the password with its confirmation, and
 * IsAgreeChecked reads the agreement flag.
 */
package com.dorreria;

import java.io.Serializable;

public class RE_RegisteInfo_VM implements Serializable {
	public String Code;
	public String Phone;
	public String VCode;
	public String PSW;
	public String EnsurePSW;
	public Boolean AgreeTag;
	public boolean IsRegisterProgress;
	
	public boolean IsSamePSW() {
		return this.PSW.equals(this.EnsurePSW);
	}

	public boolean IsAgreeChecked()
	{
	    return this.AgreeTag;
	}
}
