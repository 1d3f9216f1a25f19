// Stand-in for the support library's MultiDexApplication (obfuscated name b_2): a plain
// android.app.Application, since the platform loads every dex file itself from API 21 on.
package android.support.b;

public class b_2 extends android.app.Application {
}
