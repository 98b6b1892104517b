/*
 * Watches a directory tree by starting one FileObserver for each directory found under the root
 * when startWatching runs. Their events reach onEvent with the full path. Only creation events
 * that arrive while the main screen is not resumed are passed on, as a delayed message to the
 * handler. super.startWatching is never called, so every event comes through the per-directory
 * observers.
 */
package guard.av.realtime;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import guard.antivirus.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {

    public static final String TAG = RecursiveFileObserver.class.getSimpleName();
    List<DirectoryObserver> observers;
    String rootPath;
    private Handler handler;
    int mask;

    public RecursiveFileObserver(String path, Handler handler) {
        // Watches ALL_EVENTS; the other constructor keeps the root and mask used to build the
        // per-directory observers.
        this(path, ALL_EVENTS);
        this.handler = handler;
    }

    @Override
    public void onEvent(int event, String path) {

        if(event == FileObserver.CREATE && !MainActivity.activityResumed) {

            if (handler != null) {
                Log.e(TAG, "onEvent: dispatched");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("uri", path);
                message.setData(bundle);
                // Pending messages are dropped and the new one waits one second, so a burst of
                // creations yields one message holding the last path.
                handler.removeCallbacksAndMessages(null);
                handler.sendMessageDelayed(message, 1000);
            }


        }
    }

    @Override
    public void startWatching() {
        // Returns at once if already watching; stopWatching sets the list back to null so the tree
        // can be walked again.
        if (observers != null) return;

        observers = new ArrayList<>();
        Stack<String> stack = new Stack<>();
        stack.push(rootPath);

        // one observer per directory in the tree below rootPath
        while (!stack.empty()) {
            String parent = stack.pop();
            observers.add(new DirectoryObserver(parent, mask));
            File path = new File(parent);
            File[] files = path.listFiles();
            // listFiles gives null for a path it cannot list, whose children are then skipped.
            if (files == null) continue;
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory() && !files[i].getName().equals(".")
                        && !files[i].getName().equals("..")) {
                    stack.push(files[i].getPath());
                }
            }
        }
        // Only directories present at this point get an observer.
        for (int i = 0; i < observers.size(); i++)
            observers.get(i).startWatching();
    }

    @Override
    public void stopWatching() {
        if (observers == null) return;
        for (int i = 0; i < observers.size(); ++i)
            observers.get(i).stopWatching();

        observers.clear();
        observers = null;
    }

    private class DirectoryObserver extends FileObserver {
        private String path;

        public DirectoryObserver(String path, int events) {
            super(path, events);
            this.path = path;
        }

        @Override
        public void onEvent(int event, final String file) {
            // Joins the watched directory and the relative name: /sdcard/Download and a.apk give
            // /sdcard/Download/a.apk.
            final String newPath = path + "/" + file;
            RecursiveFileObserver.this.onEvent(event, newPath);
        }
    }

    public RecursiveFileObserver(String path, int events) {
        super(path, events);
        rootPath = path;
        mask = events;
    }
}
