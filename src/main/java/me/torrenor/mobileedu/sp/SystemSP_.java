/*
 * Reads and writes the SystemSP keys in the app-private preference file of that name. Each getter
 * returns a field bound to a fixed key and to the default declared in SystemSP, and edit() returns
 * an editor with a typed setter for each key. Instances opened with the same name share the
 * preferences Android keeps for that file, so a value applied through one is read through another.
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

/**
 * Backed by the private preference file "SystemSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class SystemSP_ extends SharedPreferencesHelper {
  
  public SystemSP_(Context context) {
    // Changing the file name would start from an empty file and lose every stored value.
    super(context.getSharedPreferences("SystemSP", Context.MODE_PRIVATE));
  }
  
  public SystemSPEditor_ edit() {
    return new SystemSPEditor_(getSharedPreferences());
  }
  
  /**
   * The key string and default must match the editor's key and SystemSP, or writes and reads would
   * miss each other.
   */
  public BooleanPrefField isRecordingBurn() {
    return booleanField("isRecordingBurn", false);
  }
  
  public StringPrefField lastFaceAvatarPath() {
    return stringField("lastFaceAvatarPath", "");
  }
  
  /**
   * A stored 0 and a missing key both read as 0.
   */
  public IntPrefField lastRecordTab() {
    return intField("lastRecordTab", 0);
  }
  
  public IntPrefField lastShareRecordTab() {
    return intField("lastShareRecordTab", 0);
  }
  
  public BooleanPrefField needUpdateSecretary() {
    return booleanField("needUpdateSecretary", false);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class SystemSPEditor_ extends EditorHelper<SystemSPEditor_> {
    
    SystemSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<SystemSPEditor_> isRecordingBurn() {
      return booleanField("isRecordingBurn");
    }
    
    public StringPrefEditorField<SystemSPEditor_> lastFaceAvatarPath() {
      return stringField("lastFaceAvatarPath");
    }
    
    /**
     * Takes the tab index as a plain int and checks no range.
     */
    public IntPrefEditorField<SystemSPEditor_> lastRecordTab() {
      return intField("lastRecordTab");
    }
    
    public IntPrefEditorField<SystemSPEditor_> lastShareRecordTab() {
      return intField("lastShareRecordTab");
    }
    
    public BooleanPrefEditorField<SystemSPEditor_> needUpdateSecretary() {
      return booleanField("needUpdateSecretary");
    }
    
  }
  
}
