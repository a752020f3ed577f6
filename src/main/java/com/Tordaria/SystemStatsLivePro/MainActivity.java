/*
 * The entry Activity. onCreate builds a StatsView, whose constructor starts the log capture and
 * schedules the first stats read before the first frame. The view is the whole content, so tests
 * find it as the content frame's first child.
 */
package com.Tordaria.SystemStatsLivePro;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher Activity: its content is the stats screen.
 */
public final class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new StatsView(this));
    }
}
