/*
 * Serializable holder of four text fields for a help question and answer.
 */
package com.dorreria;

import java.io.Serializable;

public class WD_HelpPage_VM implements Serializable {
	public String Answer;
	public String UserName;
	public String QuestionTitle;
	public String AnswerData;
}
