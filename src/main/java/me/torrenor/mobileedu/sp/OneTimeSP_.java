package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "OneTimeSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class OneTimeSP_ extends SharedPreferencesHelper {
  
  public OneTimeSP_(Context context) {
    super(context.getSharedPreferences("OneTimeSP", Context.MODE_PRIVATE));
  }
  
  public OneTimeSPEditor_ edit() {
    return new OneTimeSPEditor_(getSharedPreferences());
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class OneTimeSPEditor_ extends EditorHelper<OneTimeSPEditor_> {
    
    OneTimeSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
  }
  
}
