// Stand-in for the Crashlytics kit: an inert object passed to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
