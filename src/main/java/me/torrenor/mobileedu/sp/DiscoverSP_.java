/*
 * Typed access to the DiscoverSP preference file. showDiscover reads false and
 * showDiscoverCheckTime reads 0 until written. edit() returns an editor whose fields write the
 * same two keys.
 */
package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class DiscoverSP_ extends SharedPreferencesHelper {
  
  public DiscoverSP_(Context context) {
    // Private-mode file named "DiscoverSP", shared by every instance.
    super(context.getSharedPreferences("DiscoverSP", Context.MODE_PRIVATE));
  }
  
  public DiscoverSPEditor_ edit() {
    return new DiscoverSPEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField showDiscover() {
    return booleanField("showDiscover", false);
  }
  
  public LongPrefField showDiscoverCheckTime() {
    // The interface default 0 becomes 0L here because the field is stored as a long.
    return longField("showDiscoverCheckTime", 0L);
  }
  
  public final static class DiscoverSPEditor_ extends EditorHelper<DiscoverSPEditor_> {
    
    DiscoverSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<DiscoverSPEditor_> showDiscover() {
      return booleanField("showDiscover");
    }
    
    public LongPrefEditorField<DiscoverSPEditor_> showDiscoverCheckTime() {
      // Same key as the reader, so a value written here is what showDiscoverCheckTime returns
      // afterwards.
      return longField("showDiscoverCheckTime");
    }
    
  }
  
}
