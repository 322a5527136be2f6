package me.torrenor.mobileedu.activity.view;

/**
 * A live child view that shows the call's traffic statistics. LivePreviewContainerView asks it to
 * refresh them on every call-duration tick.
 */
public interface IShowTraficData {

    void showStatisticsInfo();
}
