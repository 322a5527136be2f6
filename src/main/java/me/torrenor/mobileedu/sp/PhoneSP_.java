/*
 * Gives typed access to the device's CPU level, its source flag and an update time. On a fresh
 * file the readers return 0, true and 0L. The nested editor writes the same keys through chained
 * setters on one shared store.
 */
package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "PhoneSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class PhoneSP_ extends SharedPreferencesHelper {
  
  public PhoneSP_(Context context) {
    super(context.getSharedPreferences("PhoneSP", Context.MODE_PRIVATE));
  }
  
  public PhoneSPEditor_ edit() {
    return new PhoneSPEditor_(getSharedPreferences());
  }
  
  /**
   * Nothing here keeps the level within 0 to 5; any int that is written is read back unchanged.
   */
  public IntPrefField cpuCapacity() {
    return intField("cpuCapacity", 0);
  }
  
  /**
   * The default is true, so on a fresh install the level counts as a local estimate until false is
   * stored.
   */
  public BooleanPrefField local() {
    return booleanField("local", true);
  }
  
  /**
   * Reads 0L until the first write.
   */
  public LongPrefField lastUpdate() {
    return longField("lastUpdate", 0L);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class PhoneSPEditor_ extends EditorHelper<PhoneSPEditor_> {
    
    PhoneSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    /**
     * Writes cpuCapacity and local under the same keys the readers use, so changing the level and
     * its source together needs both setters on one editor.
     */
    public IntPrefEditorField<PhoneSPEditor_> cpuCapacity() {
      return intField("cpuCapacity");
    }
    
    public BooleanPrefEditorField<PhoneSPEditor_> local() {
      return booleanField("local");
    }
    
    public LongPrefEditorField<PhoneSPEditor_> lastUpdate() {
      return longField("lastUpdate");
    }
    
  }
  
}
