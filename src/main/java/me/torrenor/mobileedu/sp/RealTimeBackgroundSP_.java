package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "RealTimeBackgroundSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class RealTimeBackgroundSP_ extends SharedPreferencesHelper {
  
  public RealTimeBackgroundSP_(Context context) {
    super(context.getSharedPreferences("RealTimeBackgroundSP", Context.MODE_PRIVATE));
  }
  
  public RealTimeBackgroundSPEditor_ edit() {
    return new RealTimeBackgroundSPEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField enable() {
    return booleanField("enable", true);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class RealTimeBackgroundSPEditor_ extends EditorHelper<RealTimeBackgroundSPEditor_> {
    
    RealTimeBackgroundSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<RealTimeBackgroundSPEditor_> enable() {
      return booleanField("enable");
    }
    
  }
  
}
