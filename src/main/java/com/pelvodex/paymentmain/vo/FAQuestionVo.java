/*
 * Holds one FAQ entry as three public strings (type, message and tip) with matching getters and
 * setters. The accessors add no checks, so nulls pass through unchanged.
 */
package com.pelvodex.paymentmain.vo;

/**
 * 
 * 描述：常见问题界面数据
 */
public class FAQuestionVo {
	/**
	 * 问题类型
	 */
	public String questionTitle;
	/**
	 * 问题信息
	 */
	public String questionMsg;	
	/**
	 * 问题提示
	 */
	public String questionTip;
	
	public String getQuestionMsg() {
		return questionMsg;
	}
	public String getQuestionTip() {
		return questionTip;
	}
	public String getQuestionTitle() {
		return questionTitle;
	}
	public void setQuestionMsg(String questionMsg) {
		this.questionMsg = questionMsg;
	}
	public void setQuestionTip(String questionTip) {
		this.questionTip = questionTip;
	}
	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}
}
