/*
 * Collects an activation code typed or pasted into five fields, each meant for a group of five
 * characters, and hands the dash-joined code to an ActivationListener. Every text change rebuilds
 * the code and enables the activate button only when the joined string is 29 characters long,
 * which is five groups of five plus four dashes. A paste in any field splits a 29-character
 * clipboard text on dashes across all five fields. When the host is MainActivity, its ad view is
 * hidden while the dialog is bound and shown again on dismiss.
 */
package guard.av.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.utilities.CutCopyPasteEditText;
import guard.av.utilities.TextWatcherAdapter;
import guard.av.utilities.ThreadUtils;

public class ActivationCodeDialog extends Dialog {
    /**
     * Latest joined code from updateActivateButton, or null while it is not 29 characters long;
     * read by the activate button.
     */
    private String code;

    private CutCopyPasteEditText codeEditText1;
    private CutCopyPasteEditText codeEditText2;
    private CutCopyPasteEditText codeEditText3;
    private CutCopyPasteEditText codeEditText4;
    private CutCopyPasteEditText codeEditText5;
    private TextView activateButton;
    /**
     * Set by configureWindow and used in bindViews, so configureWindow must run first.
     */
    private Window window;
    private final Context context;
    private final ActivationListener listener;
    private FrameLayout clickableFrame;
    private ImageView closeButton;


    /**
     * Title removal has to come before setContentView, and the views must be inflated before
     * bindViews looks them up.
     */
    public ActivationCodeDialog(Context context, ActivationListener activationListener) {
        super(context);
        listener = activationListener;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activation_code);
        configureWindow();
        bindViews();
        // Undoes the hideAdView call made in bindViews, for every way the dialog closes, including
        // the activate button and the outside frame.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (context instanceof MainActivity) {
                    ((MainActivity)context).showAdViewIfEnabled();
                }
            }
        });
    }

    private void bindViews() {
        if (context instanceof MainActivity) {
            ((MainActivity)context).hideAdView();
        }
        ThreadUtils.setupDecorView(window.getDecorView());
        clickableFrame = (FrameLayout) findViewById(R.id.clickable_frame);
        closeButton = (ImageView) findViewById(R.id.close_button);
        codeEditText1 = (CutCopyPasteEditText) findViewById(R.id.code_edit_text_1);
        codeEditText2 = (CutCopyPasteEditText) findViewById(R.id.code_edit_text_2);
        codeEditText3 = (CutCopyPasteEditText) findViewById(R.id.code_edit_text_3);
        codeEditText4 = (CutCopyPasteEditText) findViewById(R.id.code_edit_text_4);
        codeEditText5 = (CutCopyPasteEditText) findViewById(R.id.code_edit_text_5);
        activateButton = (TextView) findViewById(R.id.button_activate);
        // Starts disabled and gray until the fields add up to a full code.
        activateButton.setEnabled(false);
        activateButton.setBackgroundColor(Color.GRAY);

        // Tapping the surrounding frame closes the dialog without activating.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        addTextWatchers();

        // The button is only enabled while code is a 29-character string, so the listener gets a
        // non-null value; the dialog closes after the callback.
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.activate(code);
                dismiss();
            }
        });
    }

    private void configureWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);
    }

    // Splits a pasted code of five dash-separated groups into the five fields
    private void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip.
        if (clipboard.getPrimaryClip() != null) {
            String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            // Only a 29-character text is considered, e.g. AAAAA-BBBBB-CCCCC-DDDDD-EEEEE; any
            // other clip text leaves the fields unchanged.
            if (code.length() == 29) {
                String[] parts = code.split("-");
                // Each setText fires that field's watcher, so focus advances and
                // updateActivateButton recomputes the code after the paste.
                if (parts.length == 5) {
                    codeEditText1.setText(parts[0]);
                    codeEditText2.setText(parts[1]);
                    codeEditText3.setText(parts[2]);
                    codeEditText4.setText(parts[3]);
                    codeEditText5.setText(parts[4]);
                }
            }
        }
    }

    private void addTextWatchers() {
        // Tints each field's background with the gray line colour; SRC_IN keeps the drawable's
        // shape and replaces its colour.
        codeEditText1.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText2.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText3.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText4.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText5.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);

        codeEditText1.requestFocus();

        codeEditText1.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Focus moves to the next field once this one holds exactly five characters with
                // no space; the button state is refreshed on every change either way.
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5) {
                        codeEditText2.requestFocus();
                    }
                }
                updateActivateButton();
            }
        });

        // One listener is shared by all five fields, so pasting into any of them fills all fields
        // from the clipboard; cut and copy do nothing here.
        CutCopyPasteEditText.OnCutCopyPasteListener editTextPaste = new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        };
        codeEditText1.setOnCutCopyPasteListener(editTextPaste);

        codeEditText2.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5) {
                        codeEditText3.requestFocus();
                    }
                }
                updateActivateButton();
            }
        });
        codeEditText2.setOnCutCopyPasteListener(editTextPaste);

        codeEditText3.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5) {
                        codeEditText4.requestFocus();
                    }
                }
                updateActivateButton();
            }
        });
        codeEditText3.setOnCutCopyPasteListener(editTextPaste);

        codeEditText4.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5) {
                        codeEditText5.requestFocus();
                    }
                }
                updateActivateButton();
            }
        });
        codeEditText4.setOnCutCopyPasteListener(editTextPaste);

        // The last field has no next field, so it only refreshes the button.
        codeEditText5.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateActivateButton();
            }
        });
        codeEditText5.setOnCutCopyPasteListener(editTextPaste);
    }

    private void updateActivateButton() {
        // Joins the fields with dashes; the length is 29 exactly when the five fields hold 25
        // characters in total, e.g. five fields of five.
        code = codeEditText1.getText().toString() + "-" +
                codeEditText2.getText().toString() + "-" +
                codeEditText3.getText().toString() + "-" +
                codeEditText4.getText().toString() + "-" +
                codeEditText5.getText().toString();
        Log.e("TAG", "tryToEnable: " + code.length());
        if (code.length() == 29) {
            activateButton.setEnabled(true);
            activateButton.setBackgroundColor(context.getResources().getColor(R.color.colorPurpleButton));
        } else {
            // Cleared so that an incomplete code is not kept as the value to activate.
            code = null;
            activateButton.setEnabled(false);
            activateButton.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Shows a Pasted toast when the chosen context item is titled PASTE, and reports every item as
     * handled by returning true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getTitle().toString()) {
            case "PASTE":
                Toast.makeText(context, "Pasted", Toast.LENGTH_SHORT).show();
                break;
            default:
        }
        return true;
    }

    /**
     * Implemented by the host to receive the full dash-joined code when the user presses activate.
     */
    public interface ActivationListener {
        void activate(String code);
    }

}
