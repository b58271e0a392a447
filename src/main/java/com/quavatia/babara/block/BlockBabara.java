/*
 * Application subclass that always reports a non-debug build.
 */
package com.quavatia.babara.block;

import app.GameApplication;

public final class BlockBabara extends GameApplication {

    @Override
    public boolean isDebugBuild() {
        return false;
    }
}
