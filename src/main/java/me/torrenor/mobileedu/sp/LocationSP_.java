package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "LocationSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class LocationSP_ extends SharedPreferencesHelper {
  
  public LocationSP_(Context context) {
    super(context.getSharedPreferences("LocationSP", Context.MODE_PRIVATE));
  }
  
  public LocationSPEditor_ edit() {
    return new LocationSPEditor_(getSharedPreferences());
  }
  
  public FloatPrefField lat() {
    return floatField("lat", 0f);
  }
  
  public FloatPrefField lon() {
    return floatField("lon", 0f);
  }
  
  public StringPrefField address() {
    return stringField("address", "");
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class LocationSPEditor_ extends EditorHelper<LocationSPEditor_> {
    
    LocationSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public FloatPrefEditorField<LocationSPEditor_> lat() {
      return floatField("lat");
    }
    
    public FloatPrefEditorField<LocationSPEditor_> lon() {
      return floatField("lon");
    }
    
    public StringPrefEditorField<LocationSPEditor_> address() {
      return stringField("address");
    }
    
  }
  
}
