/*
 * Links location updates, the radar calls and a list adapter. afterViews starts finding the
 * location, and the first LOCATION_CHANGE broadcast with a usable position enters the radar once
 * and starts a keep-alive loop on a main-thread handler. enterRadarLocationResp adds the users of
 * a RadarLocationResult, and each UPDATE_RADAR_LOCATION broadcast adds one user; either way, a
 * user whose uid is already listed is skipped. onDestroy stops the loop and the location search
 * before leaving the radar.
 */
package me.torrenor.mobileedu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.RadarAction;
import me.torrenor.mobileedu.actions.interfaces.IRadarAction;
import me.torrenor.mobileedu.constant.BroadcastActions;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.LocationHandler;
import me.torrenor.mobileedu.handler.interfaces.ILocationHandler;
import me.torrenor.mobileedu.net.protocol.RadarLocationResult;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * People nearby (radar): on the first known position the user enters the server's radar, is kept
 * alive there while the screen is shown and exits when it closes. The users near it are listed,
 * and those who enter later are added as the server's notice of them arrives; a tap opens one's
 * profile.
 */
@EActivity(R.layout.activity_find_radar)
public class FindRadarActivity extends BaseActivity {

    /**
     * How often the user's place on the radar is renewed while the screen is shown.
     */
    public static final long KEEP_ALIVE_MS = 60 * 1000;

    @ViewById(R.id.list_radar_user)
    ListView listRadarUser;

    @Bean(RadarAction.class)
    IRadarAction radarAction;
    @Bean(LocationHandler.class)
    ILocationHandler locationHandler;
    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;

    /**
     * Created in afterViews; the receivers and the item click all use it.
     */
    private RadarUserAdapter adapter;
    private final Handler keepAliveHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once, on the first usable position; it guards against entering twice and against exiting
     * when the user never entered.
     */
    private boolean entered;
    /**
     * 0 doubles as "no position known", as in LocationHandler.
     */
    private double lat;
    /**
     * Same 0 convention as lat; both are updated by each usable broadcast.
     */
    private double lon;

    /**
     * Reads the current lat and lon on each run, so the latest position is sent.
     */
    private final Runnable keepAlive = new Runnable() {
        @Override
        public void run() {
            radarAction.keepRadarLoationAlive(lon, lat);
            // Reposting itself makes the loop run every minute (60 * 1000 ms) until onDestroy
            // removes it.
            keepAliveHandler.postDelayed(this, KEEP_ALIVE_MS);
        }
    };

    @AfterViews
    void afterViews() {
        setTitleText(R.string.title_find_radar);
        adapter = new RadarUserAdapter(this);
        listRadarUser.setAdapter(adapter);
        // Positions come back as LOCATION_CHANGE local broadcasts, handled by locationChange.
        locationHandler.startFindLocation();
    }

    @Receiver(actions = BroadcastActions.LOCATION_CHANGE, local = true)
    void locationChange(Intent intent) {
        double newLat = intent.getDoubleExtra("lat", 0);
        double newLon = intent.getDoubleExtra("lon", 0);
        // A missing extra reads as 0, and a 0 in either coordinate skips the update; for example
        // lat 0 with lon 5 is ignored.
        if (newLat == 0 || newLon == 0) {
            return;
        }
        lat = newLat;
        lon = newLon;
        // Later positions only refresh lat and lon, which the keep-alive picks up.
        if (!entered) {
            entered = true;
            radarAction.enterRadarLocation(lat, lon);
            // The first renewal comes one interval after entering, not at once.
            keepAliveHandler.postDelayed(keepAlive, KEEP_ALIVE_MS);
        }
    }

    @ViewInterfaceMethod
    @UiThread
    void enterRadarLocationResp(RadarLocationResult result) {
        // A null result or a null user list adds nothing.
        if (result != null && result.users != null) {
            for (DuduContact contact : result.users) {
                addUser(contact);
            }
        }
    }

    @Receiver(actions = BroadcastActions.UPDATE_RADAR_LOCATION, local = true)
    void radarUserAdd(Intent intent) {
        // The contact travels as the Serializable extra "dudu_contact".
        addUser((DuduContact) intent.getSerializableExtra("dudu_contact"));
    }

    private void addUser(DuduContact contact) {
        // Linear scan by uid, so the same user reported by the first result and again by a
        // broadcast is shown once.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getDuduUid().equals(contact.getDuduUid())) {
                return;
            }
        }
        adapter.add(contact);
    }

    @ItemClick(R.id.list_radar_user)
    void userClick(int position) {
        // The tapped row's position indexes straight into the adapter.
        contactInfoUtils.showContactPage(adapter.getItem(position));
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The pending keep-alive is removed first so no renewal is sent after exitRadarLocation.
        keepAliveHandler.removeCallbacks(keepAlive);
        locationHandler.stopFindLocation();
        if (entered) {
            radarAction.exitRadarLocation();
        }
        super.onDestroy();
    }

    /**
     * One row of layout_radar_user per user: avatar and name.
     */
    private static class RadarUserAdapter extends ArrayAdapter<DuduContact> {

        /**
         * getView is overridden, so the resource passed here is not what draws the rows.
         */
        RadarUserAdapter(Context context) {
            super(context, R.layout.layout_radar_user);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, otherwise inflates
            // layout_radar_user.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.layout_radar_user, parent, false);
            DuduContact contact = getItem(position);
            ((CGImageView) view.findViewById(R.id.img_avatar)).load(contact.getAvatarUrl(), ImageLoadType.THUMB_ONLY);
            ((TextView) view.findViewById(R.id.txt_name)).setText(contact.getShowName());
            return view;
        }
    }
}
