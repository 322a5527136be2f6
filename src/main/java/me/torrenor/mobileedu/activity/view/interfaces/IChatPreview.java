/*
 * Subtype of IAbstractLivePreview that declares no methods of its own.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IChatPreview extends IAbstractLivePreview {
}
