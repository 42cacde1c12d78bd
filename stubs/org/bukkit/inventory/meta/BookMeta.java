// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.inventory.meta;

import java.util.List;

public class BookMeta extends ItemMeta {
	private String author;
	private List<String> pages;

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPages(List<String> pages) {
		this.pages = pages;
	}
}
