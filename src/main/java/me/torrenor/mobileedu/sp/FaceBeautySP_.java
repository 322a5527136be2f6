/*
 * Backs FaceBeautySP with the private preferences file "FaceBeautySP". Reader methods return a
 * field bound to a key and the default copied from the interface, so levels read before any save
 * give 15, 12, 12 and 10. Editor methods bind the same keys for writing through edit(). Reads and
 * writes meet only through matching key strings, so a key changed on one side alone would make
 * reads return the default.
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

public class FaceBeautySP_ extends SharedPreferencesHelper {
  
  public FaceBeautySP_(Context context) {
    // Changing this file name would leave values saved under the old name unread.
    super(context.getSharedPreferences("FaceBeautySP", Context.MODE_PRIVATE));
  }
  
  public FaceBeautySPEditor_ edit() {
    return new FaceBeautySPEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField isDefault() {
    // isDefault and enable both read true on first use.
    return booleanField("isDefault", true);
  }
  
  public BooleanPrefField enable() {
    return booleanField("enable", true);
  }
  
  public IntPrefField lightLevel() {
    // Light level defaults to 15; colour, epo and thin levels use 12, 12 and 10.
    return intField("lightLevel", 15);
  }
  
  public IntPrefField colorLevel() {
    return intField("colorLevel", 12);
  }
  
  public IntPrefField epoLevel() {
    return intField("epoLevel", 12);
  }
  
  public IntPrefField thinLevel() {
    return intField("thinLevel", 10);
  }
  
  public BooleanPrefField hasShowDialog() {
    // The dialog, do-not-show-again and set flags all read false until written.
    return booleanField("hasShowDialog", false);
  }
  
  public BooleanPrefField isNotShowAgain() {
    return booleanField("isNotShowAgain", false);
  }
  
  public BooleanPrefField isSet() {
    return booleanField("isSet", false);
  }
  
  public IntPrefField templateIndex() {
    // Template index starts at 1, not 0.
    return intField("templateIndex", 1);
  }
  
  public StringPrefField templateValue() {
    // Empty-string default, so an unset template value reads as "" rather than null.
    return stringField("templateValue", "");
  }
  
  /**
   * Editor keys mirror the reader keys one to one; written values take effect once the editor is
   * applied.
   */
  public final static class FaceBeautySPEditor_ extends EditorHelper<FaceBeautySPEditor_> {
    
    FaceBeautySPEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<FaceBeautySPEditor_> isDefault() {
      return booleanField("isDefault");
    }
    
    public BooleanPrefEditorField<FaceBeautySPEditor_> enable() {
      return booleanField("enable");
    }
    
    public IntPrefEditorField<FaceBeautySPEditor_> lightLevel() {
      return intField("lightLevel");
    }
    
    public IntPrefEditorField<FaceBeautySPEditor_> colorLevel() {
      return intField("colorLevel");
    }
    
    public IntPrefEditorField<FaceBeautySPEditor_> epoLevel() {
      return intField("epoLevel");
    }
    
    public IntPrefEditorField<FaceBeautySPEditor_> thinLevel() {
      return intField("thinLevel");
    }
    
    public BooleanPrefEditorField<FaceBeautySPEditor_> hasShowDialog() {
      return booleanField("hasShowDialog");
    }
    
    public BooleanPrefEditorField<FaceBeautySPEditor_> isNotShowAgain() {
      return booleanField("isNotShowAgain");
    }
    
    public BooleanPrefEditorField<FaceBeautySPEditor_> isSet() {
      return booleanField("isSet");
    }
    
    public IntPrefEditorField<FaceBeautySPEditor_> templateIndex() {
      return intField("templateIndex");
    }
    
    public StringPrefEditorField<FaceBeautySPEditor_> templateValue() {
      return stringField("templateValue");
    }
    
  }
  
}
