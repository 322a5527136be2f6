/*
 * Accessor for the ConversationShareTimeSp preference file. lastShareTime() reads the stored value
 * and falls back to 0 before any write. Writes go through the editor returned by edit(), which
 * uses the same key.
 */
package me.torrenor.mobileedu.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class ConversationShareTimeSp_ extends SharedPreferencesHelper {
  
  public ConversationShareTimeSp_(Context context) {
    // Private preferences file named "ConversationShareTimeSp"; every instance reads and writes
    // the same stored data.
    super(context.getSharedPreferences("ConversationShareTimeSp", Context.MODE_PRIVATE));
  }
  
  public ConversationShareTimeSpEditor_ edit() {
    return new ConversationShareTimeSpEditor_(getSharedPreferences());
  }
  
  public LongPrefField lastShareTime() {
    return longField("lastShareTime", 0L);
  }
  
  public final static class ConversationShareTimeSpEditor_ extends EditorHelper<ConversationShareTimeSpEditor_> {
    
    ConversationShareTimeSpEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public LongPrefEditorField<ConversationShareTimeSpEditor_> lastShareTime() {
      // The editor key must equal the reader key, otherwise written values would never be read
      // back.
      return longField("lastShareTime");
    }
    
  }
  
}
