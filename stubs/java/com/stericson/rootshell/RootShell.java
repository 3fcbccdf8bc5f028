// Stand-in for RootShell (not served by any registry): this device is never rooted; nothing is run.
package com.stericson.rootshell;

public final class RootShell {

    private RootShell() {
    }

    public static boolean isRootAvailable() {
        return false;
    }
}
