package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "SystemCallingSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class SystemCallingSP_ extends SharedPreferencesHelper {
  
  public SystemCallingSP_(Context context) {
    super(context.getSharedPreferences("SystemCallingSP", Context.MODE_PRIVATE));
  }
  
  public SystemCallingSPEditor_ edit() {
    return new SystemCallingSPEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField isSystemCallling() {
    return booleanField("isSystemCallling", false);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class SystemCallingSPEditor_ extends EditorHelper<SystemCallingSPEditor_> {
    
    SystemCallingSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<SystemCallingSPEditor_> isSystemCallling() {
      return booleanField("isSystemCallling");
    }
    
  }
  
}
