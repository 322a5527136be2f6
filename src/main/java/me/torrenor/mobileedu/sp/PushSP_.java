package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "PushSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class PushSP_ extends SharedPreferencesHelper {
  
  public PushSP_(Context context) {
    super(context.getSharedPreferences("PushSP", Context.MODE_PRIVATE));
  }
  
  public PushSPEditor_ edit() {
    return new PushSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField getui() {
    return stringField("getui", "");
  }
  
  public StringPrefField google() {
    return stringField("google", "");
  }
  
  public StringPrefField huawei() {
    return stringField("huawei", "");
  }
  
  public StringPrefField xiaomi() {
    return stringField("xiaomi", "");
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class PushSPEditor_ extends EditorHelper<PushSPEditor_> {
    
    PushSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<PushSPEditor_> getui() {
      return stringField("getui");
    }
    
    public StringPrefEditorField<PushSPEditor_> google() {
      return stringField("google");
    }
    
    public StringPrefEditorField<PushSPEditor_> huawei() {
      return stringField("huawei");
    }
    
    public StringPrefEditorField<PushSPEditor_> xiaomi() {
      return stringField("xiaomi");
    }
    
  }
  
}
