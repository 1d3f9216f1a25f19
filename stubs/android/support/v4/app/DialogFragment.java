// Stand-in for the support library's DialogFragment: hands on to android.app.DialogFragment, and
// is shown with the support FragmentManager stand-in.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.real, tag);
    }
}
