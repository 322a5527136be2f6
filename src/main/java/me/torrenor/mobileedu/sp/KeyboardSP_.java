package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "KeyboardSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class KeyboardSP_ extends SharedPreferencesHelper {
  
  public KeyboardSP_(Context context) {
    super(context.getSharedPreferences("KeyboardSP", Context.MODE_PRIVATE));
  }
  
  public KeyboardSPEditor_ edit() {
    return new KeyboardSPEditor_(getSharedPreferences());
  }
  
  public IntPrefField height() {
    return intField("height", 0);
  }
  
  public LongPrefField updateTime() {
    return longField("updateTime", 0L);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class KeyboardSPEditor_ extends EditorHelper<KeyboardSPEditor_> {
    
    KeyboardSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public IntPrefEditorField<KeyboardSPEditor_> height() {
      return intField("height");
    }
    
    public LongPrefEditorField<KeyboardSPEditor_> updateTime() {
      return longField("updateTime");
    }
    
  }
  
}
