/*
 * Checks two rules that use the app's own helpers under Robolectric. One is how
 * CommViewHolderUtils_.setTimeText formats a message's send time, going by how far it lies before
 * today's midnight. The other is how DuduContact.buildPinYinInfo spells names in pinyin and how
 * TotalContactsComparator orders them. Every time is built from the local midnight of the day the
 * test runs, so the expected strings hold on any day; only the 1 January case is skipped in the
 * first days of a year.
 */
package me.torrenor.mobileedu.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the chat and contact screens rest on: a bubble's time, and the order of the contact list.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void j10BubbleTimesAreShownByHowLongAgoTheyWereSent() {
        CommViewHolderUtils bubbles = CommViewHolderUtils_.getInstance_(context);
        TextView txt = new TextView(context);
        // Reuses one TextView. Each call formats a fresh message whose showTime is on and returns
        // the text that was set.
        java.util.function.LongFunction<String> shown = time -> {
            bubbles.setTimeText(txt, new DuduMessage().setShowTime(true).setSendTime(time));
            return txt.getText().toString();
        };
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long day = 24 * 3600 * 1000L;
        long start = today.getTimeInMillis();

        // 07:05 today shows the time alone.
        assertEquals("07:05", shown.apply(start + 7 * 3600 * 1000L + 5 * 60 * 1000L));
        assertEquals("Yesterday 10:05", shown.apply(start - day + 10 * 3600 * 1000L + 5 * 60 * 1000L));
        Calendar threeDaysAgo = Calendar.getInstance();
        // Three days back at 08:00 shows the weekday name and the time. DAY_OF_WEEK counts Sunday
        // as 1, so one is taken off to index the array.
        threeDaysAgo.setTimeInMillis(start - 3 * day + 8 * 3600 * 1000L);
        String[] weekdays = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        assertEquals(weekdays[threeDaysAgo.get(Calendar.DAY_OF_WEEK) - 1] + " 08:00",
                shown.apply(threeDaysAgo.getTimeInMillis()));
        // Skipped in the first eight days of the year, when 1 January is still close enough to
        // fall into the cases above.
        if (today.get(Calendar.DAY_OF_YEAR) > 8) {
            Calendar newYear = (Calendar) today.clone();
            newYear.set(Calendar.DAY_OF_YEAR, 1);
            newYear.set(Calendar.HOUR_OF_DAY, 9);
            assertEquals("01-01 09:00", shown.apply(newYear.getTimeInMillis()));
        }
        Calendar longAgo = Calendar.getInstance();
        // Calendar months start at 0, hence MARCH. Seconds are left at their current value, and
        // the format shows only minutes.
        longAgo.set(2019, Calendar.MARCH, 4, 5, 6);
        assertEquals("2019-03-04 05:06", shown.apply(longAgo.getTimeInMillis()));
    }

    @Test
    public void j27ContactsSortByThePinyinOfTheirNames() {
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
        // "123" has no pinyin, so its initial is #.
        assertEquals("#", contacts.get(1).getPinyinInitial());

        Collections.sort(contacts, new TotalContactsComparator());
        List<String> order = new ArrayList<>();
        for (DuduContact contact : contacts) {
            order.add(contact.getShowName());
        }
        // Latin and Chinese names sort together by their pinyin (alice, anna, chongqing, wangwu,
        // zhangsan), and the # group comes last.
        assertEquals(Arrays.asList("Alice", "安娜", "重庆小李", "王五", "张三", "123"), order);
    }
}
