// Stand-in for the support library's FragmentActivity (obfuscated name m): hands on to
// android.app.Activity.
package android.support.v4.app;

public class m extends android.app.Activity {

    /** supportInvalidateOptionsMenu(). */
    public void c() {
        invalidateOptionsMenu();
    }

    /** getSupportFragmentManager(). */
    @SuppressWarnings("deprecation")
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }
}
