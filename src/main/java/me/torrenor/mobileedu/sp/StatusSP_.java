package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "StatusSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class StatusSP_ extends SharedPreferencesHelper {
  
  public StatusSP_(Context context) {
    super(context.getSharedPreferences("StatusSP", Context.MODE_PRIVATE));
  }
  
  public StatusSPEditor_ edit() {
    return new StatusSPEditor_(getSharedPreferences());
  }
  
  public IntPrefField status() {
    return intField("status", 0);
  }
  
  public LongPrefField lastSendVerify() {
    return longField("lastSendVerify", 0L);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class StatusSPEditor_ extends EditorHelper<StatusSPEditor_> {
    
    StatusSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public IntPrefEditorField<StatusSPEditor_> status() {
      return intField("status");
    }
    
    public LongPrefEditorField<StatusSPEditor_> lastSendVerify() {
      return longField("lastSendVerify");
    }
    
  }
  
}
