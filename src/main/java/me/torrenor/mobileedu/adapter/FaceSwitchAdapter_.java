/*
 * Subclass that creates FaceSwitchAdapter instances through getInstance_ and copies the given
 * context into the inherited root context field in init_, which rebind repeats for a new context.
 * The list and listener are still left to init.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class FaceSwitchAdapter_ extends FaceSwitchAdapter {

   private Context context_;
   private Object view_;

   private FaceSwitchAdapter_(Context context, Object view) {
      super();
      context_ = context;
      view_ = view;
      init_();
   }

   public static FaceSwitchAdapter_ getInstance_(Context context, Object view) {
      return new FaceSwitchAdapter_(context, view);
   }

   public static FaceSwitchAdapter_ getInstance_(Context context) {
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
