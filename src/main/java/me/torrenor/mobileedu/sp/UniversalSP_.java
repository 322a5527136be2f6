package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "UniversalSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class UniversalSP_ extends SharedPreferencesHelper {
  
  public UniversalSP_(Context context) {
    super(context.getSharedPreferences("UniversalSP", Context.MODE_PRIVATE));
  }
  
  public UniversalSPEditor_ edit() {
    return new UniversalSPEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField hasLogoinSuccess() {
    return booleanField("hasLogoinSuccess", false);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class UniversalSPEditor_ extends EditorHelper<UniversalSPEditor_> {
    
    UniversalSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<UniversalSPEditor_> hasLogoinSuccess() {
      return booleanField("hasLogoinSuccess");
    }
    
  }
  
}
