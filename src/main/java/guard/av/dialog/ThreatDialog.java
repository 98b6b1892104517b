/*
 * Warns that a threat was found, showing the item's summary and the end of the file path, and
 * reports the user's choice to a ThreatActionListener. Delete sends action 2 and ignore sends
 * action 0, and each is followed by dismiss. The back key and touches are swallowed, so the two
 * buttons are the only way shown here to close it.
 */
package guard.av.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import guard.antivirus.R;
import guard.antivirus.model.ThreatItem;

/**
 * Dialog shown when a threat is detected
 */

public class ThreatDialog extends Dialog {

    private final ThreatActionListener listener;
    private final String threatName;
    private final String filePath;
    private final ThreatItem threatRecord;
    private TextView deleteButton;
    private TextView ignoreButton;
    private TextView threatTitle;
    private TextView threatMessage;
    private TextView threatSecondLine;

    public ThreatDialog(Context context, ThreatActionListener threatActionListener,
                        String filePath,
                        ThreatItem item) {
        super(context);
        listener = threatActionListener;
        item.getDisplayName();
        // Text for the message line; a null summary shows as an empty message.
        threatName = item.buildSummary();
        threatRecord = item;
        this.filePath = filePath;
        // Title removal must come before setContentView, and the views must exist before bindViews
        // reads them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active_protection);
        configureWindow();
        bindViews();
    }

    private void bindViews() {
        deleteButton = (TextView) findViewById(R.id.button_delete);
        ignoreButton = (TextView) findViewById(R.id.button_ignore);
        threatSecondLine = (TextView) findViewById(R.id.threat_second_line);
        threatTitle = (TextView) findViewById(R.id.threat_title);
        threatMessage = (TextView) findViewById(R.id.threat_message);

        // Only the last 50 characters of a long path are shown
        String filePathStr = "";
        if (filePath != null) {
            if (filePath.length() > 50) {
                // For example, a 70-character path gives index 20, so characters 20 to 69 remain;
                // a null path leaves the line empty.
                int index = filePath.length() - 50;
                filePathStr = filePath.substring(index);
            } else {
                filePathStr = filePath;
            }
        }
        String finalMessage = "";

        if (threatName != null) {
            finalMessage = threatName;
        }

        threatSecondLine.setText(filePathStr);
        threatTitle.setText(R.string.threat_detected_apdialog);
        threatMessage.setText(finalMessage);

        // The listener runs before dismiss, so it receives the action while the dialog is still
        // showing.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(2);
                dismiss();
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(0);
                dismiss();
            }
        });
    }

    private void configureWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);
    }

    /**
     * Left empty so that the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Consuming every touch without calling the base handler stops a touch outside the window from
     * cancelling the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Receives 2 from the delete button and 0 from the ignore button.
     */
    public interface ThreatActionListener {
        void onAction(int action);
    }
}
