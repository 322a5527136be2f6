/*
 * Builds BaseGroupVideoPreview objects with their bean fields filled in, and moves showLastVideo
 * off the caller's thread. Each factory call makes a new instance, and its init_ sets context and
 * every bean field from the matching class's getInstance_, passing this object along. rebind
 * repeats that setup with another context. showLastVideo returns at once, and the inherited work
 * runs later on BackgroundExecutor.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;

import me.torrenor.mobileedu.actions.CostumeActions_;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.util.UtilsImpl_;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that supplies the beans of BaseGroupVideoPreview and runs showLastVideo off the calling
 * thread.
 */
public class BaseGroupVideoPreview_
    extends BaseGroupVideoPreview
{

    private Context context_;
    private Object view_;

    private BaseGroupVideoPreview_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static BaseGroupVideoPreview_ getInstance_(Context context, Object view) {
        return new BaseGroupVideoPreview_(context, view);
    }

    /**
     * Same as the two-argument form, with a null view.
     */
    public static BaseGroupVideoPreview_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Runs from the constructor and from rebind, so each run assigns every bean field again from
     * the current context_.
     */
    private void init_() {
        context = context_;
        eventSender = EventSender_.getInstance_(context_, this);
        groupVideoContactsHandler = GroupVideoContactsHandler_.getInstance_(context_, this);
        costumeAction = CostumeActions_.getInstance_(context_, this);
        costumHandler = CostumHandler_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        utils = UtilsImpl_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        dbProjectFactory = DBProjectFactory_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showLastVideo(final MemberInfo[] members) {
        // The task runs with no delay but after this call returns, and it reads the members array
        // then, so the caller's later changes to that array are seen.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any Throwable from the inherited method is handed to the default
                // uncaught-exception handler with the worker thread.
                try {
                    BaseGroupVideoPreview_.super.showLastVideo(members);
                } catch (Throwable e) {
                    Thread
                        .getDefaultUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
