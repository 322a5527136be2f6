package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "SettingSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class SettingSP_ extends SharedPreferencesHelper {
  
  public SettingSP_(Context context) {
    super(context.getSharedPreferences("SettingSP", Context.MODE_PRIVATE));
  }
  
  public SettingSPEditor_ edit() {
    return new SettingSPEditor_(getSharedPreferences());
  }
  
  public LongPrefField analyticsDatasUploadTime() {
    return longField("analyticsDatasUploadTime", 0L);
  }
  
  public LongPrefField checkMayKnowFriendTime() {
    return longField("checkMayKnowFriendTime", 0L);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class SettingSPEditor_ extends EditorHelper<SettingSPEditor_> {
    
    SettingSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public LongPrefEditorField<SettingSPEditor_> analyticsDatasUploadTime() {
      return longField("analyticsDatasUploadTime");
    }
    
    public LongPrefEditorField<SettingSPEditor_> checkMayKnowFriendTime() {
      return longField("checkMayKnowFriendTime");
    }
    
  }
  
}
