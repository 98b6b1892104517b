/*
 * Plain data for one navigation drawer row: title and id are fixed at construction, while
 * fragmentClass and action are public mutable fields that the caller fills in afterwards.
 */
package guard.av.menu;

import guard.antivirus.BaseFragment;

/**
 * One drawer entry: its title, its id, and either the screen it opens or the action it runs.
 */
public class MenuEntry {

    public final String title;
    public final int id;
    public Class<? extends BaseFragment> fragmentClass;
    public MenuAction action;

    /**
     * iconResId and selected are accepted but not kept: rows show no icon, and the selection is
     * held by NavigationMenuItem.
     */
    public MenuEntry(String title, int iconResId, boolean selected, int id) {
        this.title = title;
        this.id = id;
    }
}
