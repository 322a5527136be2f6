package me.torrenor.mobileedu.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The contacts tests' user signed in to the app as sign-in leaves it, and the steps they share. */
final class SignedIn {
    private SignedIn() {
    }

    /** The saved session handed to the REST client, then the first contacts sync, as sign-in makes them. */
    static void signIn(StandIn standIn, StandIn.User me, StandIn.User... friends) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A new process: the singleton that opens contact pages holds the application it was made with.
        Field instance = ContactInfoUtils_.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
        standIn.signInApp(context, me);
        ContactsActions_.getInstance_(context).loadContactsFromServer();
        for (StandIn.User friend : friends) {
            StandIn.await(() -> DBHandler_.getInstance_(context).getDuduContact(friend.uid) != null);
        }
    }

    /** The clock of the last pause; the app's double-tap guard keeps its times across tests. */
    private static long lastPause;

    /** A pause before a tap, as a user makes it: the app drops quick double taps. */
    static void pause() {
        long target = Math.max(SystemClock.uptimeMillis(), lastPause) + 2000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(target - SystemClock.uptimeMillis()));
        lastPause = target;
    }

    static void tap(View view) {
        pause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A touch on the shown word in uid's row of the list, at the word's centre, as a finger makes it:
     * the word's nearest clickable parent takes it.
     */
    static void tapWord(ListView list, String uid, String word) throws Exception {
        StandIn.await(() -> wordIn(list, uid, word) != null);
        pause();
        View shown = wordIn(list, uid, word);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        float x = at[0] + shown.getWidth() / 2f;
        float y = at[1] + shown.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View wordIn(ListView list, String uid, String word) {
        int row = rowOf(list, uid);
        View child = row < 0 ? null : list.getChildAt(row - list.getFirstVisiblePosition());
        return child == null ? null : shownText(child, word);
    }

    private static View shownText(View view, String word) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        if (view instanceof TextView && word.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen that activity (or the app itself) started next, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Intent[] intent = new Intent[1];
        StandIn.await(() -> (intent[0] = from == null
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity()) != null);
        if (!cls.getName().equals(intent[0].getComponent().getClassName())) {
            throw new AssertionError("opened " + intent[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    /** Find contacts, opened from the add button of the main screen's contacts page. */
    static FindContactActivity_ openFindContact() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        tap(main.findViewById(R.id.txt_contacts));
        tap(main.findViewById(R.id.relative_title_right));
        return next(main, FindContactActivity_.class);
    }

    /** The server's contact answer for uid as viewer sees it, or null when uid is not viewer's contact. */
    static JSONObject contactOf(StandIn standIn, StandIn.User viewer, String uid) {
        try {
            for (Object o : standIn.call("GET", "/api/contacts", viewer.session).getJSONArray("contacts")) {
                if (uid.equals(((JSONObject) o).getString("id"))) {
                    return (JSONObject) o;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** The list position of uid's row, or -1. */
    static int rowOf(ListView list, String uid) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DuduContact && uid.equals(((DuduContact) item).getDuduUid())) {
                return i;
            }
        }
        return -1;
    }
}
