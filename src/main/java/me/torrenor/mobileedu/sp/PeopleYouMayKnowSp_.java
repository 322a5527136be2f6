package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Backed by the private preference file "PeopleYouMayKnowSp" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class PeopleYouMayKnowSp_ extends SharedPreferencesHelper {
  
  public PeopleYouMayKnowSp_(Context context) {
    super(context.getSharedPreferences("PeopleYouMayKnowSp", Context.MODE_PRIVATE));
  }
  
  public PeopleYouMayKnowSpEditor_ edit() {
    return new PeopleYouMayKnowSpEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField newPeople() {
    return booleanField("newPeople", false);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class PeopleYouMayKnowSpEditor_ extends EditorHelper<PeopleYouMayKnowSpEditor_> {
    
    PeopleYouMayKnowSpEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<PeopleYouMayKnowSpEditor_> newPeople() {
      return booleanField("newPeople");
    }
    
  }
  
}
