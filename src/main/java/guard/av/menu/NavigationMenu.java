/*
 * Builds the navigation entries once and caches them. Each MenuEntry either names a fragment class
 * to show or carries a MenuAction to run. createMenuItems makes the entries in display order.
 * getItems wraps each entry in a NavigationMenuItem and also indexes the entries by id. The
 * activation-code and buy-now entries are added only when the app is not premium.
 */
package guard.av.menu;

import android.content.Context;

import guard.antivirus.AVApplication;
import guard.antivirus.R;
import guard.av.history.HistoryFragment;
import guard.av.main.MainFragment;
import guard.av.privacymain.PrivacyMainFragment;
import guard.av.scanreport.ScanReportFragment;
import guard.av.settings.SettingsFragment;
import guard.av.update.UpdateFragment;
import guard.av.menu.action.AboutAction;
import guard.av.menu.action.ActivationCodeAction;
import guard.av.menu.action.BuyNowAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationMenu {

    private List<NavigationItem> items;
    private Map<Integer, MenuEntry> itemsById;
    private Context context;

    public NavigationMenu(Context context) {
        this.context = context;
    }

    /**
     * Each entry gets its localized title, then 0 and false, then the id that getItems uses as its
     * map key.
     */
    private List<MenuEntry> createMenuItems() {
        List<MenuEntry> menuItems = new ArrayList<>();

        MenuEntry mainItem = new MenuEntry(context.getString(R.string.home), 0, false, 0);
        mainItem.fragmentClass = MainFragment.class;
        menuItems.add(mainItem);

        MenuEntry periodItem = new MenuEntry(context.getString(R.string.automatic_period_scan), 0, false, 1);
        // The period-scan and folder-scan entries use MainFragment, the same class as home.
        periodItem.fragmentClass = MainFragment.class;
        menuItems.add(periodItem);

        MenuEntry foldersItem = new MenuEntry(context.getString(R.string.file_and_folder_scan), 0, false, 2);
        foldersItem.fragmentClass = MainFragment.class;
        menuItems.add(foldersItem);

        MenuEntry reportsItem = new MenuEntry(context.getString(R.string.scan_report_menu), 0, false, 3);
        reportsItem.fragmentClass = ScanReportFragment.class;
        menuItems.add(reportsItem);

        MenuEntry scanHistoryItem = new MenuEntry(context.getString(R.string.history), 0, false, 4);
        scanHistoryItem.fragmentClass = HistoryFragment.class;
        menuItems.add(scanHistoryItem);

        MenuEntry privacyItem = new MenuEntry(context.getString(R.string.privacy_advisor), 0, false, 5);
        privacyItem.fragmentClass = PrivacyMainFragment.class;
        menuItems.add(privacyItem);

        MenuEntry updatesItem = new MenuEntry(context.getString(R.string.update_menu), 0, false, 6);
        updatesItem.fragmentClass = UpdateFragment.class;
        menuItems.add(updatesItem);

        MenuEntry settingsItem = new MenuEntry(context.getString(R.string.settings), 0, false, 7);
        settingsItem.fragmentClass = SettingsFragment.class;
        menuItems.add(settingsItem);

        // Premium status is read only when the list is first built, so a later change does not
        // alter a cached list.
        if (!AVApplication.isPremium()) {
            // Uses the same id, 7, as settings. The buy-now entry below does too.
            MenuEntry menuActivate = new MenuEntry(context.getString(R.string.activation_code), 0, false, 7);
            menuActivate.action = new ActivationCodeAction();
            menuItems.add(menuActivate);
        }

        if (!AVApplication.isPremium()) {
            MenuEntry buyNow = new MenuEntry(context.getString(R.string.buy_now), 0, false, 7);
            buyNow.action = new BuyNowAction();
            menuItems.add(buyNow);
        }



        MenuEntry about = new MenuEntry(context.getString(R.string.about), 0, false, 8);
        about.action = new AboutAction();
        menuItems.add(about);

        return menuItems;
    }

    public List<NavigationItem> getItems() {
        // Built on the first call only; later calls return the same list, including its
        // NavigationMenuItem objects.
        if (items == null) {
            items = new ArrayList<NavigationItem>();
            itemsById = new HashMap<>();

            List<MenuEntry> menuItems = createMenuItems();
            for (int i = 0; i < menuItems.size(); i++) {
                NavigationItem navItem;
                NavigationMenuItem item = new NavigationMenuItem(context);
                item.setMenuItem(menuItems.get(i));
                navItem = item;

                items.add(navItem);
                // A later put replaces an earlier entry with the same id. For a non-premium user,
                // id 7 ends up mapped to the buy-now entry instead of settings.
                itemsById.put(menuItems.get(i).id, menuItems.get(i));
            }
        }
        return items;
    }

}
