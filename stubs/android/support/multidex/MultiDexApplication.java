// Stand-in for the support library's MultiDexApplication: a plain
// android.app.Application, since the platform loads every dex file itself from API 21 on.
package android.support.multidex;

public class MultiDexApplication extends android.app.Application {
}
