/*
 * Subclass of BaseActions that keeps a Context and an optional view object and fills filehandler
 * and zipUtils from FileHandler_ and ZipUtils_ when it is built.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.util.ZipUtils_;

public class BaseActions_
        extends BaseActions
{

    private Context context_;
    private Object view_;

    private BaseActions_(Context context, Object view) {
        super();
        context_ = context;
        view_ = view;
        init_();
    }

    public static BaseActions_ getInstance_(Context context, Object view) {
        return new BaseActions_(context, view);
    }

    public static BaseActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        filehandler = FileHandler_.getInstance_(context_, this);
        zipUtils = ZipUtils_.getInstance_(context_, this);
    }

    /**
     * Swaps the Context and runs init_ again, so both helper fields are replaced with instances
     * tied to the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
