package me.torrenor.mobileedu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The shared helpers' rules that the chat, contact and sign-in jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secondTapUnderTheSameKeyWithinTheWindowIsIgnored() {
        assertFalse(Utils.isFastDoubleClick("chat.call"));
        assertTrue(Utils.isFastDoubleClick("chat.call"));
        // Another key has its own window, and so has the keyless guard.
        assertFalse(Utils.isFastDoubleClick("search.click"));
        assertFalse(Utils.isFastDoubleClick());
        assertTrue(Utils.isFastDoubleClick());

        ShadowSystemClock.advanceBy(Duration.ofMillis(Utils.FAST_CLICK_INTERVAL - 100));
        // A refused tap does not restart the window.
        assertTrue(Utils.isFastDoubleClick("chat.call"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertFalse(Utils.isFastDoubleClick("chat.call"));
    }

    @Test
    public void signingOutForgetsTheUserAndTheSessionButNotTheLastSession() {
        new UserInfoSP_(context).edit().uid().put("u1").nickname().put("Ann").apply();
        new SessionSP_(context).session().put("s-1");
        new LastSessionSP_(context).session().put("s-1");

        Utils.clearLastUserInfo();

        assertEquals("", new UserInfoSP_(context).uid().get());
        assertEquals("", new SessionSP_(context).session().get());
        assertEquals("s-1", new LastSessionSP_(context).session().get());
    }

    @Test
    public void messageTimesAreShownByHowLongAgoTheyWereSent() {
        TimeUtils timeUtils = TimeUtils_.getInstance_(context);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long day = 24 * 3600 * 1000L;
        long start = today.getTimeInMillis();

        assertEquals("07:05", timeUtils.getTimeDescription(start + 7 * 3600 * 1000L + 5 * 60 * 1000L));
        assertEquals("Yesterday 10:05", timeUtils.getTimeDescription(start - day + 10 * 3600 * 1000L + 5 * 60 * 1000L));
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.setTimeInMillis(start - 3 * day + 8 * 3600 * 1000L);
        String[] weekdays = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        assertEquals(weekdays[threeDaysAgo.get(Calendar.DAY_OF_WEEK) - 1] + " 08:00",
                timeUtils.getTimeDescription(threeDaysAgo.getTimeInMillis()));
        if (today.get(Calendar.DAY_OF_YEAR) > 8) {
            Calendar newYear = (Calendar) today.clone();
            newYear.set(Calendar.DAY_OF_YEAR, 1);
            newYear.set(Calendar.HOUR_OF_DAY, 9);
            assertEquals("01-01 09:00", timeUtils.getTimeDescription(newYear.getTimeInMillis()));
        }
        Calendar longAgo = Calendar.getInstance();
        longAgo.set(2019, Calendar.MARCH, 4, 5, 6);
        assertEquals("2019-03-04 05:06", timeUtils.getTimeDescription(longAgo.getTimeInMillis()));

        // The conversation list shows only the clock for today and only the date before.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(System.currentTimeMillis()),
                Utils.getTime(System.currentTimeMillis()));
        assertEquals("2019-03-04", Utils.getTime(longAgo.getTimeInMillis()));

        // Call lengths, and the resend countdown.
        assertEquals("01:15", timeUtils.getCallingTime(75_000, false));
        assertEquals("1:02:05", timeUtils.getCallingTime(3_725_000, false));
        assertEquals("00:59", timeUtils.getTimeZhCN(59));
        assertTrue(timeUtils.isTheTimeLater(System.currentTimeMillis() - 31_000, 30_000));
        assertFalse(timeUtils.isTheTimeLater(System.currentTimeMillis() - 1_000, 30_000));
    }

    @Test
    public void phoneNumbersAreWrittenAsTheirCountryWritesThem() {
        assertEquals("+86 138 0013 8000", PhoneFormatterFactory.formatWithCountryCode("86", "13800138000"));
        assertEquals("+1 202-555-0123", PhoneFormatterFactory.formatWithCountryCode("1", "2025550123"));
        assertEquals("+44 20 7946 0000", PhoneFormatterFactory.formatWithCountryCode("0044", "020 7946 0000"));
        // A number the country's plan does not know is shown as typed.
        assertEquals("+86 12345", PhoneFormatterFactory.formatWithCountryCode("86", "12345"));

        // The server keys regions by the code in four digits.
        assertEquals("0086", PhoneFormatterFactory.getCountryCodeFourDigits("86"));
        assertEquals("0001", PhoneFormatterFactory.getCountryCodeFourDigits("+1"));
        assertEquals("0086", PhoneFormatterFactory.getCountryCodeFourDigits("0086"));
        assertEquals("", PhoneFormatterFactory.getCountryCodeFourDigits(null));
        assertEquals("8613800138000", PhoneFormatterFactory.formatNumberOnlyDigits("+86 138-0013 8000"));
    }

    @Test
    public void sequenceNumbersNeverRepeatAndOnlyGrow() throws Exception {
        final SequenceGenerator generator = SequenceGenerator_.getInstance_(context);
        assertSame(generator, SequenceGenerator_.getInstance_(context));
        long before = System.currentTimeMillis();

        final List<List<Long>> perThread = Collections.synchronizedList(new ArrayList<List<Long>>());
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            threads.add(new Thread(() -> {
                List<Long> mine = new ArrayList<>();
                for (int i = 0; i < 2000; i++) {
                    mine.add(generator.getSequence());
                }
                perThread.add(mine);
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        Set<Long> all = new HashSet<>();
        for (List<Long> mine : perThread) {
            for (int i = 1; i < mine.size(); i++) {
                assertTrue(mine.get(i) > mine.get(i - 1));
            }
            all.addAll(mine);
        }
        assertEquals(8000, all.size());
        assertTrue(Collections.min(all) >= before);
    }

    @Test
    public void contactsSortByThePinyinOfTheirNames() {
        List<DuduContact> contacts = new ArrayList<>();
        for (String name : new String[]{"张三", "123", "重庆小李", "Alice", "王五", "安娜"}) {
            DuduContact contact = new DuduContact();
            contact.setDuduNickname(name);
            contact.buildPinYinInfo();
            contacts.add(contact);
        }
        assertEquals("zhangsan", contacts.get(0).getPinyin());
        assertEquals("Z", contacts.get(0).getPinyinInitial());
        // A reading picked by the characters around it.
        assertEquals("chongqingxiaoli", contacts.get(2).getPinyin());
        assertEquals("#", contacts.get(1).getPinyinInitial());

        Collections.sort(contacts, new TotalContactsComparator());
        List<String> order = new ArrayList<>();
        for (DuduContact contact : contacts) {
            order.add(contact.getShowName());
        }
        assertEquals(Arrays.asList("Alice", "安娜", "重庆小李", "王五", "张三", "123"), order);
    }
}
