// Stand-in for the aircraft SDK's class loader helper: nothing to install on this host.
package com.secneo.sdk;

import android.app.Application;

public class Helper {
    public static void install(Application application) {
    }
}
