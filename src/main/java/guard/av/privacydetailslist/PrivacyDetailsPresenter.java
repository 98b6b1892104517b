package guard.av.privacydetailslist;

import android.util.Log;

import guard.antivirus.model.AppEntry;
import guard.antivirus.model.AppInfo;
import guard.av.scan.TaskRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an app's details from the repository and groups its permissions
 * into a dangerous and a normal section, each led by a header entry.
 */
public class PrivacyDetailsPresenter {
    private PrivacyDetailsView view;
    private TaskRepository repository;
    private static final String TAG = "b";

    public PrivacyDetailsPresenter(PrivacyDetailsView view, TaskRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Builds the list as a header with order -2 followed by the entries with order 1, then a
     * header with order -1 followed by the entries with order 0. Other orders are dropped. With no
     * order-1 entries and three order-0 entries, the result is [-1, e, e, e].
     */
    private void sortPermissions(AppEntry details) {
        AppInfo permission;
        List<AppInfo> list =  new ArrayList<>();

        permission = new AppInfo();
        permission.setOrder(-2);
        list.add(permission);

        for (AppInfo appInfo : details.getEntries()){
            if(appInfo.getOrder() == 1){
                Log.e(TAG, "setPermissionsList: danger - " + appInfo.getPackageName());
                list.add(appInfo);
            }
        }

        int sizeAfterDanger = 0;

        // Only the header was added, so the empty dangerous section is removed.
        if(list.size() == 1){
            list.clear();
            sizeAfterDanger = 0;
        }else{
            sizeAfterDanger = list.size();
        }

        permission = new AppInfo();
        permission.setOrder(-1);
        list.add(permission);

        for (AppInfo appInfo : details.getEntries()){
            if(appInfo.getOrder() == 0){
                Log.e(TAG, "setPermissionsList: normal - " + appInfo.getPackageName());
                list.add(appInfo);
            }
        }

        // No order-0 entries followed, so the trailing -1 header at index sizeAfterDanger is
        // removed.
        if(list.size() == sizeAfterDanger + 1){
            list.remove(sizeAfterDanger);
        }
        details.setEntries(list);
    }

    public void loadDetails(String appPackage) {
        view.showLoading();
        repository.getTask(appPackage, new TaskRepository.TaskCallback() {
            @Override
            public void onTask(AppEntry details) {

            // Replaces the entries of details before the view receives them.
            sortPermissions(details);

                view.hideLoading();
                view.showDetails(details);
            }
        });
    }
}
