/*
 * Turns view requests into ScanListener calls and routes each result back to TabCallbacks. Every
 * load or save first shows loading; its callback then passes the result on and hides loading.
 * updateEngine instead announces the start and runs EngineManager.update on
 * ThreadUtils.background. When the update finishes, it re-initializes the engine and posts the
 * finish notice to the main thread.
 */
package guard.av.main;

import engine.core.EngineManager;
import engine.core.UpdateListener;

import guard.antivirus.AVApplication;
import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.BrowseState;
import guard.av.scan.ScanListener;
import guard.av.utilities.ThreadUtils;

import java.util.List;

public class MainPresenter {

  private ScanListener dataSource;
  private TabCallbacks view;

  public MainPresenter(ScanListener repository, TabCallbacks view) {
    dataSource = repository;
    this.view = view;
  }

  public void loadFolder(BrowserEntry folder) {
    view.showLoading();
    dataSource.listChildren(
        folder,
        new ScanListener.RiskSummaryCallback() {
          @Override
          public void onResult(List<BrowserEntry> entries) {
            // The result is delivered before hideLoading, so the view already has the entries when
            // loading ends; the thread this runs on is decided by ScanListener.
            view.onEntriesLoaded(entries);
            view.hideLoading();
          }
        });
  }

  public void loadSchedule() {
    view.showLoading();
    dataSource.loadSchedule(
        new ScanListener.ThreatFilterCallback() {
          @Override
          public void onResult(AlarmModel item) {
            view.onScheduleLoaded(item);
            view.hideLoading();
          }
        });
  }

  public void loadBrowseState() {
    view.showLoading();
    dataSource.loadBrowseState(
        new ScanListener.ThreatGroupCallback() {
          @Override
          public void onResult(BrowseState model) {
            view.onBrowseStateLoaded(model);
            view.hideLoading();
          }
        });
  }

  public void saveSchedule(AlarmModel schedule) {
    view.showLoading();
    dataSource.saveSchedule(
        schedule,
        new ScanListener.StatusCallback() {
          @Override
          public void onResult(int action) {
            // The int from saving a schedule is passed on as a count.
            view.onCountChanged(action);
            view.hideLoading();
          }
        });
  }

  public void saveBrowseState(BrowseState state) {
    view.showLoading();
    dataSource.saveBrowseState(
        state,
        new ScanListener.ProgressCallback() {
          @Override
          public void onResult(int tag) {
            // The int from saving browse state is passed on as a selection.
            view.onSelectionChanged(tag);
            view.hideLoading();
          }
        });
  }

  public void updateEngine() {
    // Sent on the calling thread before any work is queued, so the start notice always comes
    // before the finish notice.
    view.onEngineUpdateStarted();

    // Runs the engine update in the background; when it finishes the engine is
    // initialized again and the view is notified on the main thread
    ThreadUtils.background.execute(new Runnable() {
      @Override
      public void run() {
        EngineManager.getInstance().update(new UpdateListener() {
          @Override
          public void onFinished(Exception e) {
            EngineManager.getInstance().initialize(AVApplication.getInstance());
            // The view is notified on the main thread because onFinished may arrive on a
            // background thread.
            ThreadUtils.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                view.onEngineUpdateFinished();
              }
            });
          }

          @Override
          public void onProgress(String msg, int progress, int total) {
          }
        });
      }
    });

  }
}
