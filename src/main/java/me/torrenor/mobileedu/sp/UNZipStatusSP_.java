package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "UNZipStatusSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class UNZipStatusSP_ extends SharedPreferencesHelper {
  
  public UNZipStatusSP_(Context context) {
    super(context.getSharedPreferences("UNZipStatusSP", Context.MODE_PRIVATE));
  }
  
  public UNZipStatusSPEditor_ edit() {
    return new UNZipStatusSPEditor_(getSharedPreferences());
  }
  
  public IntPrefField emojiVersion() {
    return intField("emojiVersion", 0);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class UNZipStatusSPEditor_ extends EditorHelper<UNZipStatusSPEditor_> {
    
    UNZipStatusSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public IntPrefEditorField<UNZipStatusSPEditor_> emojiVersion() {
      return intField("emojiVersion");
    }
    
  }
  
}
