package guard.antivirus.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AppInfo {
    private String packageName;
    private String label;
    private int order;

    /**
     * Takes the last dot-separated segment of packageName, lowercases it and appends str. For
     * example, "a.b.Tool" with "_icon" gives "tool_icon".
     */
    private String resourceName(String str) {
        String[] parts = packageName.split("\\.");
        return parts[parts.length - 1].toLowerCase() + str;
    }

    /**
     * Returns null when no drawable matches, or when packageName is null. getIdentifier returns 0
     * for an unknown name, so getDrawable throws, and the exception is caught.
     */
    public Drawable loadIcon(Context context) {
        Drawable result = null;
        try {
            int id = context.getResources().getIdentifier(resourceName("_icon"), "drawable", context.getPackageName());
            result = context.getResources().getDrawable(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Falls back to packageName when no string resource matches, or when lookup throws for any
     * other reason.
     */
    public String loadLabel(Context context) {
        String result = packageName;
        try {
            int id = context.getResources().getIdentifier(resourceName("_name"), "string", context.getPackageName());
            result = context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
