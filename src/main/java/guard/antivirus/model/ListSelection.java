/*
 * Tracks a position and an index in a list, with index starting at 0. The MODE constants are
 * public static ints with values 1, 2, 3 and -1.
 */
package guard.antivirus.model;

public class ListSelection {
	public static int MODE_ONE = 1;
	public static int MODE_TWO = 2;
	public static int MODE_THREE = 3;
	public static int MODE_NONE = -1;
	private int position;
	private int index = 0;

	public int getIndex() {
		return index;
	}

	public int getPosition() {
		return position;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
