/*
 * Subclass of CostumeActions that sets its dependencies, including the inherited zipUtils and
 * filehandler, from a Context and a view object. It moves its three background methods onto
 * BackgroundExecutor. Each override queues a task that calls the superclass method and hands any
 * Throwable to the default uncaught-exception handler. Only checkCostumeUpdate uses the serial
 * "costume_update", so calls to it run one after another and never overlap.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.actions.interfaces.ICostumeView;
import me.torrenor.mobileedu.gameengine.bone.BoneUtils_;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.util.ZipUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class CostumeActions_
        extends CostumeActions {

    private Context context_;
    private Object view_;

    private CostumeActions_(Context context, Object view) {
        super();
        context_ = context;
        view_ = view;
        init_();
    }

    public static CostumeActions_ getInstance_(Context context, Object view) {
        return new CostumeActions_(context, view);
    }

    public static CostumeActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // The inherited BaseActions fields are filled here too, because downloadAndUnzipFile needs
        // zipUtils and filehandler.
        zipUtils = ZipUtils_.getInstance_(context_, this);
        filehandler = FileHandler_.getInstance_(context_, this);
        costumHandler = CostumHandler_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        boneUtils = BoneUtils_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // netHandler is replaced by a proxy from NetHandlerRetryInvocationHandler around the
        // NetHandler_ instance fetched on the line above.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        dbProjectFactory = DBProjectFactory_.getInstance_(context_, this);
        // The superclass talks to the view through an ICostumeView proxy around view_; view_ is
        // null when the one-argument getInstance_ is used.
        view = ((ICostumeView) ReflectInterfaceProxy.newInstance(ICostumeView.class, view_));
    }

    /**
     * Replaces the Context and runs init_ again, rebuilding every helper and the view proxy.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void divideJsonFile(final Costume costume) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CostumeActions_.super.divideJsonFile(costume);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void readCostumeData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CostumeActions_.super.readCostumeData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void checkCostumeUpdate(final String costumeName) {
        // The "costume_update" serial queues checks behind one another, so two checks of one name
        // cannot both pass the time limit at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "costume_update") {


            @Override
            public void execute() {
                try {
                    CostumeActions_.super.checkCostumeUpdate(costumeName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

}
