/*
 * Describes one installed app for display: package name, label, icon, colour, category, a list of
 * PermissionEntry items, a count and a priority that sets sort order.
 */
package guard.antivirus.model;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppEntry implements Comparable {
	private String packageName;
	private String name;
	private Drawable icon;
	private List<PermissionEntry> entries;
	private int priority;
	private String category;
	private int color;
	
	private int count;

	public Drawable getIcon() {
		return icon;
	}

	public int getColor(){
		return color;
	}
	
	public String getPackageName() {
		return packageName;
	}

	@Override
	public int compareTo(Object other) {
		// Returns other's priority minus this one, so higher priorities sort first. For example,
		// this priority 2 against other 5 gives 3, placing this after other. Throws
		// ClassCastException if other is not an AppEntry.
		return ((AppEntry) other).getPriority() - this.priority;
	}

	public List<PermissionEntry> getEntries() {
		return entries;
	}

	public int getPriority() {
		return priority;
	}

	public String getCategory() {
		return category;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setNote(String note) {
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setEntries(List<PermissionEntry> entries) {
		this.entries = entries;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
