/*
 * Holds one requested permission and resolves its icon and label from this app's own resources,
 * using a name derived from the permission. loadIcon and loadLabel both build that name through
 * resourceName, so permissionName must be set first. When it is null, split throws inside the try
 * blocks: loadIcon then gives null and loadLabel gives the null permissionName.
 */
package guard.antivirus.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One permission an app requests: its name, its description and its protection level.
 */
public class PermissionEntry {
    private String permissionName;
    private String description;
    /**
     * Stored as the setter received it; this class does not interpret the value.
     */
    private int protectionLevel;

    /**
     * Takes the last dot-separated segment of permissionName, lowercases it and appends str. For
     * example, "a.b.Tool" with "_icon" gives "tool_icon".
     */
    private String resourceName(String str) {
        String[] parts = permissionName.split("\\.");
        // Example: "android.permission.CAMERA" with "_name" gives "camera_name". A name with no
        // dot is used whole, so "Tool" with "_icon" gives "tool_icon".
        return parts[parts.length - 1].toLowerCase() + str;
    }

    /**
     * Returns null when no drawable matches, or when permissionName is null. getIdentifier returns 0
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
     * Falls back to permissionName when no string resource matches, or when lookup throws for any
     * other reason.
     */
    public String loadLabel(Context context) {
        String result = permissionName;
        try {
            int id = context.getResources().getIdentifier(resourceName("_name"), "string", context.getPackageName());
            result = context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getDescription() {
        return description;
    }

    public int getProtectionLevel() {
        return protectionLevel;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProtectionLevel(int protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }
}
