/*
 * Connects an InitializeView to an OptionSource. start shows loading and asks the source for the
 * active option. On the result it hides loading and hands the selection to the view, on whatever
 * thread the source calls back on.
 */
package guard.av.initialize;

import guard.antivirus.model.ListSelection;
import guard.av.scan.OptionSource;

public class InitializePresenter{
    InitializeView view;
    OptionSource optionSource;

    public InitializePresenter(InitializeView view, OptionSource optionSource) {
        this.view = view;
        this.optionSource = optionSource;
    }


    public void start(){
        view.showLoading();

        optionSource.resolveOption(new OptionSource.OptionCallback() {
            @Override
            public void onResult(ListSelection selection) {
                view.hideLoading();
                view.onActiveOptionCalculated(selection);
            }
        });
    }


}
