/*
 * Reads and writes the CostumSP preference file through AndroidAnnotations helpers. Each reader
 * method pairs a key with the default from the interface, so an unset key yields that default.
 * Each editor method binds the same key for writing. Chained editor calls take effect once the
 * editor is applied.
 */
package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class CostumSP_ extends SharedPreferencesHelper {
  
  public CostumSP_(Context context) {
    // Private file "CostumSP"; instances built from any context of the app see the same stored
    // values.
    super(context.getSharedPreferences("CostumSP", Context.MODE_PRIVATE));
  }
  
  public CostumSPEditor_ edit() {
    return new CostumSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField dbProject() {
    // "zhi" is returned only while the key is unset; a stored empty string comes back as is.
    return stringField("dbProject", "zhi");
  }
  
  public StringPrefField background() {
    return stringField("background", "01");
  }
  
  public StringPrefField customBackground() {
    return stringField("customBackground", "01");
  }
  
  public BooleanPrefField enable() {
    // enable defaults to true, so it reads as on until something stores false.
    return booleanField("enable", true);
  }
  
  public IntPrefField version() {
    // Reads 0 until first written; the version key in FaceModelSP lives in a different file and
    // does not interfere.
    return intField("version", 0);
  }
  
  public IntPrefField currentAvatarIndex() {
    // Both index fields start at 0, the first position.
    return intField("currentAvatarIndex", 0);
  }
  
  public IntPrefField currentBackgroundIndex() {
    return intField("currentBackgroundIndex", 0);
  }
  
  /**
   * Editor for the same file. Its keys must match the reader keys above one for one, or writes
   * would land under names the readers never query.
   */
  public final static class CostumSPEditor_ extends EditorHelper<CostumSPEditor_> {
    
    CostumSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<CostumSPEditor_> dbProject() {
      return stringField("dbProject");
    }
    
    public StringPrefEditorField<CostumSPEditor_> background() {
      return stringField("background");
    }
    
    public StringPrefEditorField<CostumSPEditor_> customBackground() {
      return stringField("customBackground");
    }
    
    public BooleanPrefEditorField<CostumSPEditor_> enable() {
      return booleanField("enable");
    }
    
    public IntPrefEditorField<CostumSPEditor_> version() {
      return intField("version");
    }
    
    public IntPrefEditorField<CostumSPEditor_> currentAvatarIndex() {
      return intField("currentAvatarIndex");
    }
    
    public IntPrefEditorField<CostumSPEditor_> currentBackgroundIndex() {
      return intField("currentBackgroundIndex");
    }
    
  }
  
}
