/*
 * Gives typed access to what the user typed on the register pages: name, gender, two avatar
 * values, phone, country code and a register flag. The readers wrap keys whose defaults are empty
 * strings, -1 and false. edit() returns an editor on the same store, and its chained setters use
 * the same key strings. A value written through the editor is seen by the readers only once the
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

/**
 * Backed by the private preference file "RegisterInfoSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class RegisterInfoSP_ extends SharedPreferencesHelper {
  
  public RegisterInfoSP_(Context context) {
    super(context.getSharedPreferences("RegisterInfoSP", Context.MODE_PRIVATE));
  }
  
  /**
   * Each call makes a new editor, so set every field of one page on a single editor before
   * applying it.
   */
  public RegisterInfoSPEditor_ edit() {
    return new RegisterInfoSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField name() {
    return stringField("name", "");
  }
  
  /**
   * On a fresh file this returns -1, which no ordinal matches, so indexing values() with it throws
   * an ArrayIndexOutOfBoundsException unless the -1 case is handled first.
   */
  public IntPrefField gender() {
    return intField("gender", -1);
  }
  
  /**
   * avartar and tempAvartar are separate keys, so writing one never changes the other.
   */
  public StringPrefField avartar() {
    return stringField("avartar", "");
  }
  
  public StringPrefField tempAvartar() {
    return stringField("tempAvartar", "");
  }
  
  public StringPrefField phone() {
    return stringField("phone", "");
  }
  
  /**
   * Phone and country code are stored apart, so a caller that needs both must read both keys.
   */
  public StringPrefField countryCode() {
    return stringField("countryCode", "");
  }
  
  /**
   * Reads false until true is stored.
   */
  public BooleanPrefField isRegister() {
    return booleanField("isRegister", false);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class RegisterInfoSPEditor_ extends EditorHelper<RegisterInfoSPEditor_> {
    
    RegisterInfoSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<RegisterInfoSPEditor_> name() {
      return stringField("name");
    }
    
    /**
     * Writing -1 puts the field back into the same no-gender state that a fresh file reports.
     */
    public IntPrefEditorField<RegisterInfoSPEditor_> gender() {
      return intField("gender");
    }
    
    public StringPrefEditorField<RegisterInfoSPEditor_> avartar() {
      return stringField("avartar");
    }
    
    public StringPrefEditorField<RegisterInfoSPEditor_> tempAvartar() {
      return stringField("tempAvartar");
    }
    
    public StringPrefEditorField<RegisterInfoSPEditor_> phone() {
      return stringField("phone");
    }
    
    public StringPrefEditorField<RegisterInfoSPEditor_> countryCode() {
      return stringField("countryCode");
    }
    
    public BooleanPrefEditorField<RegisterInfoSPEditor_> isRegister() {
      return booleanField("isRegister");
    }
    
  }
  
}
