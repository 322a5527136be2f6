/*
 * Typed reader and editor for the FaceModelSP preference file. Before anything is stored, version
 * reads 0, unzipSuccess reads false and templateUrl reads an empty string. edit() returns an
 * editor that writes the same three keys.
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

public class FaceModelSP_ extends SharedPreferencesHelper {
  
  public FaceModelSP_(Context context) {
    // Separate private file, so its version key is independent of the version key in CostumSP.
    super(context.getSharedPreferences("FaceModelSP", Context.MODE_PRIVATE));
  }
  
  public FaceModelSPEditor_ edit() {
    return new FaceModelSPEditor_(getSharedPreferences());
  }
  
  public IntPrefField version() {
    return intField("version", 0);
  }
  
  public BooleanPrefField unzipSuccess() {
    return booleanField("unzipSuccess", false);
  }
  
  public StringPrefField templateUrl() {
    // Empty default rather than null, so a missing address reads as an empty string.
    return stringField("templateUrl", "");
  }
  
  public final static class FaceModelSPEditor_ extends EditorHelper<FaceModelSPEditor_> {
    
    FaceModelSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public IntPrefEditorField<FaceModelSPEditor_> version() {
      // Writes under "version", the same key that version() reads.
      return intField("version");
    }
    
    public BooleanPrefEditorField<FaceModelSPEditor_> unzipSuccess() {
      return booleanField("unzipSuccess");
    }
    
    public StringPrefEditorField<FaceModelSPEditor_> templateUrl() {
      return stringField("templateUrl");
    }
    
  }
  
}
