package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "ServerSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class ServerSP_ extends SharedPreferencesHelper {
  
  public ServerSP_(Context context) {
    super(context.getSharedPreferences("ServerSP", Context.MODE_PRIVATE));
  }
  
  public ServerSPEditor_ edit() {
    return new ServerSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField serverTcp() {
    return stringField("serverTcp", "");
  }
  
  public StringPrefField serverFile() {
    return stringField("serverFile", "");
  }
  
  public LongPrefField updateTime() {
    return longField("updateTime", 0L);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class ServerSPEditor_ extends EditorHelper<ServerSPEditor_> {
    
    ServerSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<ServerSPEditor_> serverTcp() {
      return stringField("serverTcp");
    }
    
    public StringPrefEditorField<ServerSPEditor_> serverFile() {
      return stringField("serverFile");
    }
    
    public LongPrefEditorField<ServerSPEditor_> updateTime() {
      return longField("updateTime");
    }
    
  }
  
}
