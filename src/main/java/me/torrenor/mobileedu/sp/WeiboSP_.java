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
 * Backed by the private preference file "WeiboSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class WeiboSP_ extends SharedPreferencesHelper {
  
  public WeiboSP_(Context context) {
    super(context.getSharedPreferences("WeiboSP", Context.MODE_PRIVATE));
  }
  
  public WeiboSPEditor_ edit() {
    return new WeiboSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField token() {
    return stringField("token", "");
  }
  
  public StringPrefField userId() {
    return stringField("userId", "");
  }
  
  public LongPrefField expireTime() {
    return longField("expireTime", 0L);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class WeiboSPEditor_ extends EditorHelper<WeiboSPEditor_> {
    
    WeiboSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<WeiboSPEditor_> token() {
      return stringField("token");
    }
    
    public StringPrefEditorField<WeiboSPEditor_> userId() {
      return stringField("userId");
    }
    
    public LongPrefEditorField<WeiboSPEditor_> expireTime() {
      return longField("expireTime");
    }
    
  }
  
}
