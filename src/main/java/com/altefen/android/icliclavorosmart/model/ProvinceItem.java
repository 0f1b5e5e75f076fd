/*
 * Plain holder pairing a province label with two int values, set by the three-argument
 * constructor; the empty constructor leaves the label null and both ints zero.
 */
package com.altefen.android.icliclavorosmart.model;

public class ProvinceItem {
	
	protected int icon;
	protected String prov;
	protected int icon2;
	
	public ProvinceItem(){
	}
	
	public ProvinceItem(int icon, String prov, int icon2){
		this.icon = icon;
		this.prov = prov;
		this.icon2 = icon2;
	}

	public String getProv() {
		return prov;
	}

	public int getIcon() {
		return icon;
	}

	public int getIcon2() {
		return icon2;
	}
}
