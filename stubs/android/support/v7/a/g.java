// Stand-in for the support library's AppCompatActivity (obfuscated name g): the support
// FragmentActivity stand-in, so a plain android.app.Activity underneath.
package android.support.v7.a;

public class g extends android.support.v4.app.m {
}
