package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "SessionSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class SessionSP_ extends SharedPreferencesHelper {
  
  public SessionSP_(Context context) {
    super(context.getSharedPreferences("SessionSP", Context.MODE_PRIVATE));
  }
  
  public SessionSPEditor_ edit() {
    return new SessionSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField session() {
    return stringField("session", "");
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class SessionSPEditor_ extends EditorHelper<SessionSPEditor_> {
    
    SessionSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<SessionSPEditor_> session() {
      return stringField("session");
    }
    
  }
  
}
