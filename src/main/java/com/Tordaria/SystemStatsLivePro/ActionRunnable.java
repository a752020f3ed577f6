/*
 * Adapts an Updater to Runnable, so each run() call invokes its update().
 */
package com.Tordaria.SystemStatsLivePro;

final class ActionRunnable implements Runnable {
    private Updater target;
    ActionRunnable(Updater t) {
        this.target = t;
    }

    @Override
    public final void run() {
        target.update();
    }
}
