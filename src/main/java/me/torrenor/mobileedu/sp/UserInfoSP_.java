/*
 * Reads and writes the signed-in user's profile and keys in the app-private file "UserInfoSP".
 * Every string defaults to empty and every flag to false, while sex defaults to 2, so a missing
 * profile reads as an unnamed user of unknown sex. Getters return key-bound fields, and edit()
 * returns an editor with a setter for each key; nothing reaches the file until that editor is
 * applied.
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
 * Backed by the private preference file "UserInfoSP" (SharedPref.Scope.UNIQUE). Each key equals its
 * method name, and a missing key reads the default of the interface.
 */
public class UserInfoSP_ extends SharedPreferencesHelper {
  
  public UserInfoSP_(Context context) {
    super(context.getSharedPreferences("UserInfoSP", Context.MODE_PRIVATE));
  }
  
  public UserInfoSPEditor_ edit() {
    // Each call makes a fresh editor. To store a whole profile, chain every setter on one editor
    // and apply once, so readers never see half of it.
    return new UserInfoSPEditor_(getSharedPreferences());
  }
  
  public StringPrefField uid() {
    // Empty, not null, before a user is stored; a blank uid is how an unset profile shows here.
    return stringField("uid", "");
  }
  
  public StringPrefField nickname() {
    return stringField("nickname", "");
  }
  
  public StringPrefField avatarUrl() {
    return stringField("avatarUrl", "");
  }
  
  public StringPrefField signature() {
    return stringField("signature", "");
  }
  
  public IntPrefField sex() {
    // A missing key gives 2, the unknown ordinal named in UserInfoSP, not 0.
    return intField("sex", 2);
  }
  
  public StringPrefField phoneCode() {
    return stringField("phoneCode", "");
  }
  
  public StringPrefField mobile() {
    return stringField("mobile", "");
  }
  
  public StringPrefField publicKey() {
    return stringField("publicKey", "");
  }
  
  public StringPrefField privateKey() {
    return stringField("privateKey", "");
  }
  
  public BooleanPrefField verified() {
    // Reads false both when never set and when set to false.
    return booleanField("verified", false);
  }
  
  public StringPrefField torrenorID() {
    return stringField("torrenorID", "");
  }
  
  public BooleanPrefField torrenorIDChanged() {
    // Nothing here stops a later write back to false; keeping the flag one-way rests with its
    // writers.
    return booleanField("torrenorIDChanged", false);
  }
  
  public BooleanPrefField isAvatarChanged() {
    return booleanField("isAvatarChanged", false);
  }
  
  /**
   * Setters chain; nothing is stored until the editor is applied.
   */
  public final static class UserInfoSPEditor_ extends EditorHelper<UserInfoSPEditor_> {
    
    UserInfoSPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    /**
     * Each key here must match its getter above character for character, or a written value is
     * never read back.
     */
    public StringPrefEditorField<UserInfoSPEditor_> uid() {
      return stringField("uid");
    }
    
    public StringPrefEditorField<UserInfoSPEditor_> nickname() {
      return stringField("nickname");
    }
    
    public StringPrefEditorField<UserInfoSPEditor_> avatarUrl() {
      return stringField("avatarUrl");
    }
    
    public StringPrefEditorField<UserInfoSPEditor_> signature() {
      return stringField("signature");
    }
    
    public IntPrefEditorField<UserInfoSPEditor_> sex() {
      // Takes the ordinal as a plain int, so a value outside the Gender ordinals is stored
      // unchecked.
      return intField("sex");
    }
    
    public StringPrefEditorField<UserInfoSPEditor_> phoneCode() {
      return stringField("phoneCode");
    }
    
    public StringPrefEditorField<UserInfoSPEditor_> mobile() {
      return stringField("mobile");
    }
    
    public StringPrefEditorField<UserInfoSPEditor_> publicKey() {
      return stringField("publicKey");
    }
    
    public StringPrefEditorField<UserInfoSPEditor_> privateKey() {
      return stringField("privateKey");
    }
    
    public BooleanPrefEditorField<UserInfoSPEditor_> verified() {
      return booleanField("verified");
    }
    
    public StringPrefEditorField<UserInfoSPEditor_> torrenorID() {
      return stringField("torrenorID");
    }
    
    public BooleanPrefEditorField<UserInfoSPEditor_> torrenorIDChanged() {
      return booleanField("torrenorIDChanged");
    }
    
    public BooleanPrefEditorField<UserInfoSPEditor_> isAvatarChanged() {
      return booleanField("isAvatarChanged");
    }
    
  }
  
}
