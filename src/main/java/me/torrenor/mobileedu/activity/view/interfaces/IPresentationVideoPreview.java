/*
 * Group video preview that also accepts a presenter id as an int.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IPresentationVideoPreview extends IGroupVideoPreview {

    void setPresentId(int presentId);

}
