/*
 * Reads and writes the UpdateSP keys: the media config string with its version, the last
 * update-check time, the option code and the stored version name. Getters return fields with the
 * UpdateSP defaults, and edit() returns an editor for the same keys. Every default is empty or
 * zero, so a fresh install reads as having no config and no check made.
 */
package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "UpdateSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class UpdateSP_ extends SharedPreferencesHelper {
  
  public UpdateSP_(Context context) {
    super(context.getSharedPreferences("UpdateSP", Context.MODE_PRIVATE));
  }
  
  public UpdateSPEditor_ edit() {
    return new UpdateSPEditor_(getSharedPreferences());
  }
  
  /**
   * Empty rather than null when no config is stored.
   */
  public StringPrefField config() {
    return stringField("config", "");
  }
  
  public StringPrefField configVersion() {
    return stringField("configVersion", "");
  }
  
  public LongPrefField lastUpdateTime() {
    // Reads 0L until first written.
    return longField("lastUpdateTime", 0L);
  }
  
  public IntPrefField option() {
    // The 2 that marks a skip refers to version(), so the two are read as a pair.
    return intField("option", 0);
  }
  
  public StringPrefField version() {
    return stringField("version", "");
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class UpdateSPEditor_ extends EditorHelper<UpdateSPEditor_> {
    
    UpdateSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<UpdateSPEditor_> config() {
      return stringField("config");
    }
    
    public StringPrefEditorField<UpdateSPEditor_> configVersion() {
      return stringField("configVersion");
    }
    
    public LongPrefEditorField<UpdateSPEditor_> lastUpdateTime() {
      return longField("lastUpdateTime");
    }
    
    /**
     * Write option and version on one editor and apply once, so the skip code never points at an
     * older version.
     */
    public IntPrefEditorField<UpdateSPEditor_> option() {
      return intField("option");
    }
    
    public StringPrefEditorField<UpdateSPEditor_> version() {
      return stringField("version");
    }
    
  }
  
}
