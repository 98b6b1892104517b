package guard.antivirus.model;

import java.util.List;
import java.util.Stack;

public class History {
	public History(Stack<AppEntry2> pending, List<AppEntry2> items) {
		this.pending = pending;
		this.items = items;
	}

	private volatile Stack<AppEntry2> pending;
	private List<AppEntry2> items;

	/**
	 * Returns the held stack itself, so callers all share one instance.
	 */
	public synchronized Stack<AppEntry2> getPending() {
		return pending;
	}

	public List<AppEntry2> getItems() {
		return items;
	}

	public void setItems(List<AppEntry2> items) {
		this.items = items;
	}

}
