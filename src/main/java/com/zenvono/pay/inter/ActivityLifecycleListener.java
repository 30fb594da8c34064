/*
 * Callbacks mirroring the host Activity's lifecycle, including saving state into a Bundle.
 */
package com.zenvono.pay.inter;

import android.os.Bundle;

/**
 * 游戏Activity生命周期监听
 */
public interface ActivityLifecycleListener {
    void onCreate(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle bundle);

    void onDestroy();
}
