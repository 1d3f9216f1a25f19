// Stand-in for the support library's FragmentManager: holds the framework
// android.app.FragmentManager that the dialog fragments are shown with.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public final class FragmentManager {

    final android.app.FragmentManager real;

    FragmentManager(android.app.FragmentManager real) {
        this.real = real;
    }
}
