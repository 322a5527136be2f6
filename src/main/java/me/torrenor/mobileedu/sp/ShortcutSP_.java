package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "ShortcutSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class ShortcutSP_ extends SharedPreferencesHelper {
  
  public ShortcutSP_(Context context) {
    super(context.getSharedPreferences("ShortcutSP", Context.MODE_PRIVATE));
  }
  
  public ShortcutSPEditor_ edit() {
    return new ShortcutSPEditor_(getSharedPreferences());
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class ShortcutSPEditor_ extends EditorHelper<ShortcutSPEditor_> {
    
    ShortcutSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
  }
  
}
