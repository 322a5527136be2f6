/*
 * Callbacks for the start, resume, pause, stop and destroy lifecycle phases, all without
 * arguments.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface ILifeCycle {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
