package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "ScreenSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class ScreenSP_ extends SharedPreferencesHelper {
  
  public ScreenSP_(Context context) {
    super(context.getSharedPreferences("ScreenSP", Context.MODE_PRIVATE));
  }
  
  public ScreenSPEditor_ edit() {
    return new ScreenSPEditor_(getSharedPreferences());
  }
  
  public IntPrefField width() {
    return intField("width", 0);
  }
  
  public IntPrefField height() {
    return intField("height", 0);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class ScreenSPEditor_ extends EditorHelper<ScreenSPEditor_> {
    
    ScreenSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public IntPrefEditorField<ScreenSPEditor_> width() {
      return intField("width");
    }
    
    public IntPrefEditorField<ScreenSPEditor_> height() {
      return intField("height");
    }
    
  }
  
}
