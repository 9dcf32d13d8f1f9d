/*
 * Holds two permission values. canManage is a boolean that is false unless set, and canPay is a
 * String that stays null with the no-arg constructor.
 */
package com.zaldarix.mobile.android.nwmobile.model;

public class Permission {
	private boolean canManage = false;
	private String canPay;

	public Permission() {
	}

	public Permission (boolean canManage, String canPay) {
		this.canManage = canManage;
		this.canPay = canPay;
	}

	public boolean isCanManage() {
		return canManage;
	}

	public void setCanManage(boolean canManage) {
		this.canManage = canManage;
	}

	public String getCanPay() {
		return canPay;
	}

	public void setCanPay(String canPay) {
		this.canPay = canPay;
	}

}
