/*
 * Watches the media store and, on its first change, asks the media scanner to scan the external
 * storage root. When that scan completes and the main screen is not resumed, the resulting content
 * uri is sent to the given handler as a string under the key "uri".
 */
package guard.av.realtime;

import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import guard.antivirus.AVApplication;
import guard.antivirus.MainActivity;

public class MediaStoreObserver extends ContentObserver
{
    private static final String TAG = MediaStoreObserver.class.getSimpleName();
    /**
     * Static, so the one-time scan happens once per process across all instances.
     */
    public static boolean initialScanDone = false;
    private final Handler handler;

    public MediaStoreObserver(Handler handler)
    {
        super(handler);
        this.handler = handler;
    }

    private void scanUri(Uri uri)
    {
        if(uri!=null && uri.getPath() != null) {
            MediaScannerConnection
                    .scanFile(AVApplication.getInstance(), new String[]{uri.getPath()}, null,
                            new MediaScannerConnection.MediaScannerConnectionClient()
            {
                @Override
                public void onMediaScannerConnected()
                {

                }

                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    Log.e(TAG, "onScanCompleted " + path);
                    if(!MainActivity.activityResumed) {
                        // uri is null when the path was not scanned.
                        if (handler != null && uri != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("uri", uri.toString());
                            message.setData(bundle);
                            // Dropping pending messages before posting with a 100 ms delay means
                            // only the latest result reaches the handler when scans complete close
                            // together.
                            handler.removeCallbacksAndMessages(null);
                            handler.sendMessageDelayed(message, 100);
                        }
                    }
                }
            });
        }

    }


    @Override
    public void onChange(boolean selfChange)
    {
        // The one-argument form passes a null uri, so both forms share one path.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        if(!initialScanDone)
        {
            scanUri(Uri.fromFile(Environment.getExternalStorageDirectory()));
            initialScanDone = true;
        }
        Log.e(TAG, "onChange: " + uri);
    }

    @Override
    public boolean deliverSelfNotifications()
    {
        // true also delivers changes caused by this observer itself.
        return true;
    }
}
