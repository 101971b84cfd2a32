/*
 * Metronome activity that keeps the inherited click handling unchanged and calls loadBanner after
 * the base onPostCreate has run.
 */
package com.lanrolia.drumbeatmetronome;

import android.os.Bundle;
import android.view.View;

import com.lanrolia.drumbeatmetronome.activity.MetronomeActivity;

public class MainActivity extends MetronomeActivity {
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        loadBanner();
    }
}
