/*
 * Serializable message with content, title and a text field named BuildD.
 */
package com.dorreria;

import java.io.Serializable;

public class WD_MyMessage_VM implements Serializable {
	public String Content;
	public String Title;
	public String BuildD;
}
