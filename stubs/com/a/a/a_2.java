// Stand-in for the Crashlytics kit (obfuscated as com.a.a.a_2): an inert object passed to c_2.a.
package com.a.a;

public class a_2 {
}
