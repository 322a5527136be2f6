package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "UserSettingSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class UserSettingSP_ extends SharedPreferencesHelper {
  
  public UserSettingSP_(Context context) {
    super(context.getSharedPreferences("UserSettingSP", Context.MODE_PRIVATE));
  }
  
  public UserSettingSPEditor_ edit() {
    return new UserSettingSPEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField isLoudSpeaker() {
    return booleanField("isLoudSpeaker", true);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class UserSettingSPEditor_ extends EditorHelper<UserSettingSPEditor_> {
    
    UserSettingSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<UserSettingSPEditor_> isLoudSpeaker() {
      return booleanField("isLoudSpeaker");
    }
    
  }
  
}
