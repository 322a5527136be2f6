/*
 * Subtype of IChatPreview that declares no methods of its own.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IChatPresentationPreview extends IChatPreview {
}
