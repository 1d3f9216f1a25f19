// Stand-in for the support library's DialogFragment (obfuscated name k): hands on to
// android.app.DialogFragment.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class k extends android.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** onCreateDialog(Bundle). */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** dismiss(). */
    public void a() {
        dismiss();
    }

    /** show(FragmentManager, String). */
    public void a(FragmentManager manager, String tag) {
        show(manager.real, tag);
    }

    /** setArguments(Bundle). */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments(). */
    public final Bundle h() {
        return getArguments();
    }

    /** getActivity(), typed as the support activity. */
    public final m i() {
        return (m) getActivity();
    }
}
