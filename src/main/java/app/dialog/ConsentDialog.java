/*
 * An Android dialog built with a caller-given theme, whose back button is handed to a consent
 * presenter.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

public final class ConsentDialog extends Dialog {
    public final ConsentPresenter presenter;
    public ConsentDialog(final Context context, final ConsentPresenter presenter,
                         final int theme) {
        super(context, theme);
        this.presenter = presenter;
    }

    /**
     * super.onBackPressed() is not called, so the dialog's default cancel never runs, and closing
     * rests on presenter.close().
     */
    @Override public final void onBackPressed() {
        presenter.close();
    }
}
