/*
 * Gives typed access to the language preferences. Each reader method wraps one key with its
 * default and returns a field object that reads the store when asked. edit() returns an editor on
 * the same SharedPreferences, and its setters chain back to that editor, so several keys can be
 * written in one go.
 */
package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Backed by the private preference file "LangSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class LangSP_ extends SharedPreferencesHelper {
  
  /**
   * The file name is fixed, so every instance built from this app's contexts reads and writes the
   * same store.
   */
  public LangSP_(Context context) {
    super(context.getSharedPreferences("LangSP", Context.MODE_PRIVATE));
  }
  
  /**
   * Each call returns a new editor over the same store, so chain all the setters on one editor
   * before applying it.
   */
  public LangSPEditor_ edit() {
    return new LangSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField selectedLanguage() {
    return stringField("selectedLanguage", "");
  }
  
  public StringPrefField selectedLanguageCountry() {
    return stringField("selectedLanguageCountry", "");
  }
  
  public StringPrefField lastLanguage() {
    return stringField("lastLanguage", "");
  }
  
  /**
   * Language and country are separate keys, so a write that sets only one of them leaves the other
   * with its old value.
   */
  public StringPrefField lastLanguageCountry() {
    return stringField("lastLanguageCountry", "");
  }
  
  public BooleanPrefField localeChanged() {
    return booleanField("localeChanged", false);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class LangSPEditor_ extends EditorHelper<LangSPEditor_> {
    
    LangSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    /**
     * These key strings must match the reader methods above, or a written value would be read back
     * as the default.
     */
    public StringPrefEditorField<LangSPEditor_> selectedLanguage() {
      return stringField("selectedLanguage");
    }
    
    public StringPrefEditorField<LangSPEditor_> selectedLanguageCountry() {
      return stringField("selectedLanguageCountry");
    }
    
    public StringPrefEditorField<LangSPEditor_> lastLanguage() {
      return stringField("lastLanguage");
    }
    
    public StringPrefEditorField<LangSPEditor_> lastLanguageCountry() {
      return stringField("lastLanguageCountry");
    }
    
    public BooleanPrefEditorField<LangSPEditor_> localeChanged() {
      return booleanField("localeChanged");
    }
    
  }
  
}
