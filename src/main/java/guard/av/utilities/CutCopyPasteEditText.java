/*
 * EditText whose text context menu runs its standard action first and then notifies an optional
 * listener of cut, copy or paste. The listener is set after construction and may be null, in which
 * case the view behaves as a plain AppCompatEditText.
 */
package guard.av.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports cut, copy and paste from its text menu to a listener.
 */
public class CutCopyPasteEditText extends AppCompatEditText {

    public interface OnCutCopyPasteListener {
        void onCut();

        void onCopy();

        void onPaste();
    }

    private OnCutCopyPasteListener listener;

    /**
     * Only the two-argument constructor exists, the one the layout inflater calls for views
     * declared in XML.
     */
    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
        this.listener = listener;
    }

    /**
     * The default action runs first and the listener is told afterwards. So an ordinary paste
     * still lands in this field, and a listener that fills several fields from the clipboard
     * overwrites that result.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if (listener != null) {
            if (id == android.R.id.cut) {
                listener.onCut();
            } else if (id == android.R.id.copy) {
                listener.onCopy();
            } else if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
                listener.onPaste();
            }
        }
        return consumed;
    }
}
