package guard.antivirus.measurement;

/**
 * Plain value holder whose fields are set only through the four-argument constructor. The
 * no-argument form leaves threatCount and scannedCount at 0, progress at 0f and currentFile null.
 */
public class Measurement {
	int threatCount;
	float progress;
	String currentFile;
	int scannedCount;
	
	public int getScannedCount() {
		return scannedCount;
	}

	public int getThreatCount(){
		return threatCount;
	}
	
	public String getCurrentFile(){
		return currentFile;
	}
	
	public float getProgress(){
		return progress;
	}
	
	public Measurement() {
	}
	
 	public Measurement(int threatCount, float progress, String currentFile, int scannedCount) {
		this.threatCount = threatCount;
		this.progress = progress;
		this.currentFile = currentFile;
		this.scannedCount = scannedCount;
	}
}
