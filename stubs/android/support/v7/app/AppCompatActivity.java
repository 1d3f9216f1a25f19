// Stand-in for the support library's AppCompatActivity: the support
// FragmentActivity stand-in, so a plain android.app.Activity underneath.
package android.support.v7.app;

public class AppCompatActivity extends android.support.v4.app.FragmentActivity {
}
