/*
 * Shows a small untitled dialog near the top of the screen with three choices, and records which
 * choice was tapped. The constructor sets up the window, then finds the three option views and
 * gives each one a listener that stores a code and dismisses. getSelectedType reports that code
 * afterwards.
 */
package guard.av.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import guard.antivirus.R;

public class ScanTypeDialog extends Dialog {
  private final int yOffset;
  /**
   * Stays -1 if the dialog closes without a tap, such as by back press. Taps store 1, 0 or 2.
   */
  private int selectedType = -1;

  private TextView onDemandView;
  private TextView automaticView;
  private TextView fileAndFolderView;

  public ScanTypeDialog(Context context, int yOffset) {
    super(context);
    this.yOffset = yOffset;
    // Must come before setContentView, because window features can't be requested once content has
    // been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_select_scan_type);
    configureWindow();
    bindViews();
  }

  private void bindViews() {
    onDemandView = findViewById(R.id.on_demand);
    automaticView = findViewById(R.id.automatic);
    fileAndFolderView = findViewById(R.id.file_and_folder);
    bindClickListeners();
  }

  private void configureWindow() {
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    Window window = getWindow();
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
    // Starts from the window's current attributes, so only size, gravity, y and the dim flag
    // change.
    layoutParams.copyFrom(window.getAttributes());
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    // With TOP gravity, y counts down from the top edge. For example, a yOffset of 200 puts the
    // dialog's top 200 px down, centered horizontally.
    layoutParams.y = yOffset;
    // no dimming behind the dialog
    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(layoutParams);
  }

  private void bindClickListeners() {
    onDemandView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The code is stored before dismissing, so anything reacting to the dismissal already
            // sees the choice.
            selectedType = 1;
            dismiss();
          }
        });

    automaticView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            selectedType = 0;
            dismiss();
          }
        });

    fileAndFolderView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            selectedType = 2;
            dismiss();
          }
        });
  }

  public int getSelectedType() {
    return selectedType;
  }
}
