/*
 * Subclass that creates FindContactsResultAdapter instances. getInstance_ calls the private
 * constructor, which stores the context and copies it into the inherited root context field in
 * init_. rebind repeats that copy for a new context and keeps the current rows and callback.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class FindContactsResultAdapter_ extends FindContactsResultAdapter {

   private Context context_;
   private Object view_;

   private FindContactsResultAdapter_(Context context, Object view) {
      super();
      context_ = context;
      view_ = view;
      init_();
   }

   public static FindContactsResultAdapter_ getInstance_(Context context, Object view) {
      return new FindContactsResultAdapter_(context, view);
   }

   public static FindContactsResultAdapter_ getInstance_(Context context) {
      return getInstance_(context, null);
   }

   private void init_() {
      context = context_;
   }

   public void rebind(Context context) {
      context_ = context;
      init_();
   }

}
