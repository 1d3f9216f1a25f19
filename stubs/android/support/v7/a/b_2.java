// Stand-in for the support library's ActionBarActivity (obfuscated name b_2): sets the toolbar as
// the framework action bar and hands out the action bar through a_2.
package android.support.v7.a;

import android.support.v7.widget.Toolbar;

public class b_2 extends g {

    /** setSupportActionBar(Toolbar). */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar(). Never null; the wrapper tolerates a missing action bar. */
    public a_2 f() {
        return new a_2(getActionBar(), this);
    }
}
