package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "WeChatInfoSp" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class WeChatInfoSp_ extends SharedPreferencesHelper {
  
  public WeChatInfoSp_(Context context) {
    super(context.getSharedPreferences("WeChatInfoSp", Context.MODE_PRIVATE));
  }
  
  public WeChatInfoSpEditor_ edit() {
    return new WeChatInfoSpEditor_(getSharedPreferences());
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class WeChatInfoSpEditor_ extends EditorHelper<WeChatInfoSpEditor_> {
    
    WeChatInfoSpEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
  }
  
}
