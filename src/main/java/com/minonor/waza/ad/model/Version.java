/*
 * Mutable bean holding an int version_no, three int components major, minor and micro, a condition
 * string and a Date reg_ts. No method validates or orders the components. getReg_ts returns the
 * stored Date reference itself, so a caller's changes to it reach this object.
 */
package com.minonor.waza.ad.model;

import java.util.Date;

public class Version {
	
	private int version_no;
	private int major;
	private int minor;
	private int micro;
	private String condition;
    private Date reg_ts;
    
	public String getCondition() {
		return condition;
	}
	public int getMajor() {
		return major;
	}
	public int getMicro() {
		return micro;
	}
	public int getMinor() {
		return minor;
	}
	public Date getReg_ts() {
		return reg_ts;
	}
	public int getVersion_no() {
		return version_no;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public void setMajor(int major) {
		this.major = major;
	}
	public void setMicro(int micro) {
		this.micro = micro;
	}
	public void setMinor(int minor) {
		this.minor = minor;
	}
	public void setReg_ts(Date reg_ts) {
		this.reg_ts = reg_ts;
	}
	public void setVersion_no(int version_no) {
		this.version_no = version_no;
	}
	
}
