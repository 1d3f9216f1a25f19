// Stand-in for the support library's ActionBarActivity sets the toolbar as
// the framework action bar and hands out the action bar through the ActionBar stand-in.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends AppCompatActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Never null; the wrapper tolerates a missing action bar. */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar(), this);
    }
}
