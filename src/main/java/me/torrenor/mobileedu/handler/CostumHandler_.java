/*
 * Subclass of CostumHandler that fills in its dependencies by hand. Each getInstance_ call builds
 * a fresh object; init_ sets the preference wrapper, the context and the FileUtils_ and
 * FileHandler_ helpers, passing itself as their root.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.FileUtils_;

public class CostumHandler_
    extends CostumHandler
{

    private Context context_;

    private Object rootFragment_;

    private CostumHandler_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CostumHandler_ getInstance_(Context context, Object rootFragment) {
        return new CostumHandler_(context, rootFragment);
    }

    public static CostumHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        costumSP = new CostumSP_(context_);
        context = context_;
        fileUtils = FileUtils_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
    }

    /**
     * Replaces the context and reruns init_, so every dependency is recreated for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
