/*
 * Holder for one feed entry. The six-argument constructor sets the title, description, publication
 * date, link and two int icon values, and the getters return them unchanged. The no-argument
 * constructor leaves every string null and both ints zero.
 */
package com.altefen.android.icliclavorosmart.model;

public class RSSItem {
	
	protected int icon;
	protected String description;
	protected String title;
	protected String pubDate;
	protected String link;
	protected int icon2;
	
	public RSSItem(){
	}
	
	public RSSItem(int icon, String description, String title, String pubDate, String link, int icon2){
		this.icon = icon;
		this.description = description;
		this.title = title;
		this.pubDate = pubDate;
		this.link = link;
		this.icon2 = icon2;
	}

	public int getIcon() {
		return icon;
	}

	public int getIcon2() {
		return icon2;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getLink() {
		return link;
	}


}
