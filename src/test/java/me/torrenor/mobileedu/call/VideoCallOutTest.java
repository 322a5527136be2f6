package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertTrue;

import me.torrenor.mobileedu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCallOutTest extends CallScreens {

    public VideoCallOutTest() {
        super("1380000021", false);
    }

    @Test
    public void j21VideoCallFromTheChatIsAnsweredAndTalks() throws Exception {
        assertTrue(shown(talkWithPeer(), R.id.txt_timer));
    }
}
