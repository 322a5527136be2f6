package me.torrenor.mobileedu.actions;

import me.torrenor.mobileedu.actions.interfaces.IRadarAction;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.viewinterfaces.IRadarView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewInterface;

/**
 * People nearby: puts the user on the server's radar at a place, keeps it there and takes it off.
 */
@EBean
public class RadarAction implements IRadarAction {

    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;

    @ViewInterface
    IRadarView view;

    /**
     * The answer, with the users near the place, goes to the view (null when the server gave none).
     */
    @Override
    @Background
    public void enterRadarLocation(double lat, double lng) {
        view.enterRadarLocationResp(netHandler.enterRadarLocation(lat, lng));
    }

    @Override
    @Background
    public void keepRadarLoationAlive(double lng, double lat) {
        netHandler.keepRadarLocationAlive(lat, lng);
    }

    @Override
    @Background
    public void exitRadarLocation() {
        netHandler.exitRadarLocation();
    }
}
