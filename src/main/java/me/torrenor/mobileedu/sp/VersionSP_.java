package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "VersionSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class VersionSP_ extends SharedPreferencesHelper {
  
  public VersionSP_(Context context) {
    super(context.getSharedPreferences("VersionSP", Context.MODE_PRIVATE));
  }
  
  public VersionSPEditor_ edit() {
    return new VersionSPEditor_(getSharedPreferences());
  }
  
  public IntPrefField versionCode() {
    return intField("versionCode", 0);
  }
  
  public StringPrefField versionName() {
    return stringField("versionName", "");
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class VersionSPEditor_ extends EditorHelper<VersionSPEditor_> {
    
    VersionSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public IntPrefEditorField<VersionSPEditor_> versionCode() {
      return intField("versionCode");
    }
    
    public StringPrefEditorField<VersionSPEditor_> versionName() {
      return stringField("versionName");
    }
    
  }
  
}
