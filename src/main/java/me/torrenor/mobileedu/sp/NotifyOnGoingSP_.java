package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "NotifyOnGoingSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class NotifyOnGoingSP_ extends SharedPreferencesHelper {
  
  public NotifyOnGoingSP_(Context context) {
    super(context.getSharedPreferences("NotifyOnGoingSP", Context.MODE_PRIVATE));
  }
  
  public NotifyOnGoingSPEditor_ edit() {
    return new NotifyOnGoingSPEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField showNotify() {
    return booleanField("showNotify", false);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class NotifyOnGoingSPEditor_ extends EditorHelper<NotifyOnGoingSPEditor_> {
    
    NotifyOnGoingSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<NotifyOnGoingSPEditor_> showNotify() {
      return booleanField("showNotify");
    }
    
  }
  
}
