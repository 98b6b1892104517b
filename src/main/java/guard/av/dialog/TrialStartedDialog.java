/*
 * Shows an untitled dialog announcing a started trial, with two controls that close it and an
 * option for users who already have a code. That option calls the HaveCodeListener passed to the
 * constructor and then dismisses; the other two only dismiss.
 */
package guard.av.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import guard.antivirus.R;

public class TrialStartedDialog extends Dialog {
  private ImageView closeButton;
  private TextView dismissView;
  private TextView haveCodeView;
  /**
   * Called without a null check, so callers must pass a listener.
   */
  private final HaveCodeListener listener;

  public TrialStartedDialog(Context context, HaveCodeListener listener) {
    super(context);
    this.listener = listener;
    // Comes before setContentView, because window features can't be requested once content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_trial_started);
    configureWindow();
    bindViews();
  }

  private void bindViews() {
    closeButton = findViewById(R.id.close_button);
    dismissView = findViewById(R.id.dismiss);
    haveCodeView = findViewById(R.id.i_have_a_code);
    closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });
    dismissView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });
    haveCodeView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The listener runs before dismiss, so it acts while the dialog is still showing.
            listener.onCodeRequested();
            dismiss();
          }
        });
  }

  private void configureWindow() {
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    Window window = getWindow();
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    layoutParams.copyFrom(window.getAttributes());
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // A transparent window background leaves only what the layout draws itself visible around the
    // content.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setAttributes(layoutParams);
  }

  public interface HaveCodeListener {
    void onCodeRequested();
  }
}
