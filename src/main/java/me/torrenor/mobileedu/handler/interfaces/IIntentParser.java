/*
 * Turns an Android Intent into a String through a single method.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.content.Intent;

public interface IIntentParser {

    String parserIntent(Intent intent);

}
