/*
 * Pairs a File with a hidden flag; both are set only through the constructor.
 */
package guard.antivirus.model;

import java.io.File;

public class FileEntry {
	public FileEntry(File file, boolean hidden) {
		this.file = file;
		this.hidden = hidden;
	}

	File file;
	boolean hidden;

	public File getFile() {
		return file;
	}

	public boolean isHidden() {
		return hidden;
	}
}
