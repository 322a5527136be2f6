package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "FacebookSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class FacebookSP_ extends SharedPreferencesHelper {
  
  public FacebookSP_(Context context) {
    super(context.getSharedPreferences("FacebookSP", Context.MODE_PRIVATE));
  }
  
  public FacebookSPEditor_ edit() {
    return new FacebookSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField userId() {
    return stringField("userId", "");
  }
  
  public StringPrefField token() {
    return stringField("token", "");
  }
  
  public LongPrefField expireTime() {
    return longField("expireTime", 0L);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class FacebookSPEditor_ extends EditorHelper<FacebookSPEditor_> {
    
    FacebookSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<FacebookSPEditor_> userId() {
      return stringField("userId");
    }
    
    public StringPrefEditorField<FacebookSPEditor_> token() {
      return stringField("token");
    }
    
    public LongPrefEditorField<FacebookSPEditor_> expireTime() {
      return longField("expireTime");
    }
    
  }
  
}
