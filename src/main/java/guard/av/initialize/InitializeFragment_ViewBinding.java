/*
 * Binds the progressBar and message views of the inflated layout to InitializeFragment's fields,
 * and clears both fields again in unbind. unbind may run only once: a second call throws
 * IllegalStateException because target is already null.
 */
package guard.av.initialize;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class InitializeFragment_ViewBinding implements Unbinder {
    private InitializeFragment target;

    public InitializeFragment_ViewBinding(InitializeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at bind time if the id is missing or the view has another
        // type.
        target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        InitializeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.progress = null;
        target.message = null;
    }
}
