package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "LastSessionSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class LastSessionSP_ extends SharedPreferencesHelper {
  
  public LastSessionSP_(Context context) {
    super(context.getSharedPreferences("LastSessionSP", Context.MODE_PRIVATE));
  }
  
  public LastSessionSPEditor_ edit() {
    return new LastSessionSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField session() {
    return stringField("session", "");
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class LastSessionSPEditor_ extends EditorHelper<LastSessionSPEditor_> {
    
    LastSessionSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<LastSessionSPEditor_> session() {
      return stringField("session");
    }
    
  }
  
}
