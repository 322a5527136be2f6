package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "TimestampSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class TimestampSP_ extends SharedPreferencesHelper {
  
  public TimestampSP_(Context context) {
    super(context.getSharedPreferences("TimestampSP", Context.MODE_PRIVATE));
  }
  
  public TimestampSPEditor_ edit() {
    return new TimestampSPEditor_(getSharedPreferences());
  }
  
  public LongPrefField exitTime() {
    return longField("exitTime", 0L);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class TimestampSPEditor_ extends EditorHelper<TimestampSPEditor_> {
    
    TimestampSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public LongPrefEditorField<TimestampSPEditor_> exitTime() {
      return longField("exitTime");
    }
    
  }
  
}
