/*
 * Pairs the browser's stack of opened folders with the entries listed for the current folder, so
 * both can be kept and restored together as one object.
 */
package guard.antivirus.model;

import java.util.List;
import java.util.Stack;

public class BrowseState {
	public BrowseState(Stack<BrowserEntry> folderStack, List<BrowserEntry> items) {
		this.folderStack = folderStack;
		this.items = items;
	}

	private volatile Stack<BrowserEntry> folderStack;
	private List<BrowserEntry> items;

	/**
	 * Returns the held stack itself, so callers all share one instance.
	 */
	public synchronized Stack<BrowserEntry> getFolderStack() {
		return folderStack;
	}

	public List<BrowserEntry> getItems() {
		return items;
	}

	public void setItems(List<BrowserEntry> items) {
		this.items = items;
	}

}
