package guard.antivirus.measurement;

/**
 * Plain value holder whose fields are set only through the four-argument constructor. The
 * no-argument form leaves level and count at 0, weight at 0f and label null.
 */
public class Measurement {
	int level;
	float weight;
	String label;
	int count;
	
	public int getCount() {
		return count;
	}

	public int getLevel(){
		return level;
	}
	
	public String getLabel(){
		return label;
	}
	
	public float getWeight(){
		return weight;
	}
	
	public Measurement() {
	}
	
 	public Measurement(int level, float weight, String label, int count) {
		this.level = level;
		this.weight = weight;
		this.label = label;
		this.count = count;
	}
}
