package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import me.torrenor.mobileedu.handler.badges.HuaweiBadgeHandler_;
import me.torrenor.mobileedu.handler.badges.SamsungBadgeHandler_;
import me.torrenor.mobileedu.handler.badges.SoniEricssonBadgeHandler_;
import me.torrenor.mobileedu.handler.badges.VivoBadgeHandler_;
import me.torrenor.mobileedu.handler.interfaces.IBadgeHandler;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shows the unread count on the launcher icon through the badge handler of the device's maker.
 * Xiaomi's badge goes with the message notification (NotifyUtils), and other launchers have no
 * badge, so for them nothing is done. The launcher is chosen at the first update.
 */
@EBean
public class BadgeHandler implements IBadgeHandler {

    @RootContext
    Context context;

    private IBadgeHandler launcherBadge;
    private boolean launcherChosen = false;

    @Override
    public void updateBadge(int num) {
        if (!launcherChosen) {
            chooseLauncher();
            launcherChosen = true;
        }
        if (launcherBadge != null) {
            launcherBadge.updateBadge(num);
        }
    }

    private void chooseLauncher() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        if (maker.contains("huawei") || maker.contains("honor")) {
            launcherBadge = HuaweiBadgeHandler_.getInstance_(context);
        } else if (maker.contains("vivo")) {
            launcherBadge = VivoBadgeHandler_.getInstance_(context);
        } else if (maker.contains("samsung")) {
            launcherBadge = SamsungBadgeHandler_.getInstance_(context);
        } else if (maker.contains("sony")) {
            launcherBadge = SoniEricssonBadgeHandler_.getInstance_(context);
        }
    }
}
