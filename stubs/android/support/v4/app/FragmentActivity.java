// Stand-in for the support library's FragmentActivity: hands on to android.app.Activity.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {

    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
