/*
 * Hands one GardatecPonderPlugin to Ponder's PonderIndex; the class has no instances, and init is
 * its only entry.
 */
package com.gardatec.compat.ponder;

import net.createmod.ponder.foundation.PonderIndex;

public final class PonderCompat {

    private PonderCompat() {}

    public static void init() {
        PonderIndex.addPlugin(new GardatecPonderPlugin());
    }
}
