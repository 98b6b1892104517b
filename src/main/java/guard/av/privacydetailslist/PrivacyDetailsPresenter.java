package guard.av.privacydetailslist;

import android.util.Log;

import guard.antivirus.model.AppEntry;
import guard.antivirus.model.PermissionEntry;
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
     * Builds the list as a header with level -2 followed by the entries with protection level 1,
     * then a header with level -1 followed by the entries with level 0. Other levels are dropped.
     * With no level-1 entries and three level-0 entries, the result is [-1, e, e, e].
     */
    private void sortPermissions(AppEntry details) {
        PermissionEntry permission;
        List<PermissionEntry> list =  new ArrayList<>();

        permission = new PermissionEntry();
        permission.setProtectionLevel(-2);
        list.add(permission);

        for (PermissionEntry appInfo : details.getEntries()){
            if(appInfo.getProtectionLevel() == 1){
                Log.e(TAG, "setPermissionsList: danger - " + appInfo.getPermissionName());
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

        permission = new PermissionEntry();
        permission.setProtectionLevel(-1);
        list.add(permission);

        for (PermissionEntry appInfo : details.getEntries()){
            if(appInfo.getProtectionLevel() == 0){
                Log.e(TAG, "setPermissionsList: normal - " + appInfo.getPermissionName());
                list.add(appInfo);
            }
        }

        // No level-0 entries followed, so the trailing -1 header at index sizeAfterDanger is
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
