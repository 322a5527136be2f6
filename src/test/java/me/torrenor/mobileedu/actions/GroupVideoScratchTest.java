package me.torrenor.mobileedu.actions;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.bean.SlideSceneResource;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.GroupVideoManager_;
import me.torrenor.mobileedu.handler.PaintHandler;
import me.torrenor.mobileedu.handler.PaintHandler_;
import me.torrenor.mobileedu.handler.SlideSceneHandler_;
import me.torrenor.mobileedu.listener.GroupVideoContactsListener;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.views.painter.PaintLine;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupVideoScratchTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(java.util.concurrent.Executors.newScheduledThreadPool(2));
    }

    public static class View {
        GroupVideoResult result; int code = -1; int role = -1;
        void changeContactRoleResp(GroupVideoResult r, int c, int ro) { result = r; code = c; role = ro; }
    }

    @Test
    public void roleChangeAndVideoInfo() throws Exception {
        View view = new View();
        GroupVideoActions actions = new GroupVideoActions();
        actions.view = org.androidannotations.api.ReflectInterfaceProxy.newInstance(GroupVideoActions.IGroupVideoView.class, view);
        actions.configHandler = me.torrenor.mobileedu.handler.ConfigHandler_.getInstance_(context);
        actions.groupVideoHandler = GroupVideoHandler_.getInstance_(context);
        actions.groupVideoManager = GroupVideoManager_.getInstance_(context);
        actions.dbHandler = (me.torrenor.mobileedu.handler.interfaces.IDBHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{me.torrenor.mobileedu.handler.interfaces.IDBHandler.class}, (p, m, a) -> null);
        final List<Object[]> calls = new ArrayList<>();
        actions.netHandler = (INetHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{INetHandler.class}, (p, m, a) -> {
            calls.add(new Object[]{m.getName(), a});
            if (m.getName().equals("changeContactRoleInGroupVideo")) {
                return JSON.parseObject("{\"result\":2000,\"video\":{\"room_id\":\"room12345678\",\"group_id\":\"g1\"}}", CreateGroupVideoResult.class);
            }
            return null;
        });
        final List<String> sent = new ArrayList<>();
        actions.duduMessageActions = (IDuduMessageActions) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IDuduMessageActions.class}, (p, m, a) -> {
            if (m.getName().equals("sendGroupStatusCommandStr")) sent.add(a[0] + "|" + a[1]);
            return null;
        });
        DuduGroup group = new DuduGroup();
        group.setGroupId("g1");
        actions.changeContactRole(group, 2);
        assertEquals(2000, view.code);
        assertEquals(2, view.role);
        assertEquals("room12345678", view.result.getRoomId());
        assertEquals(2, GroupVideoHandler_.getInstance_(context).getCurrentRole());
        assertTrue(GroupVideoManager_.getInstance_(context).hasGroupVideo("g1"));
        Object[] args = (Object[]) calls.get(0)[1];
        System.out.println("args region=" + args[0] + " group=" + args[1] + " role=" + args[2] + " attr=" + args[3]);

        actions.changeContactRole(null, 1);
        assertEquals(0, view.code);

        actions.sendMyVideoInfoToVideoGroup("g1", "room12345678", true, false, "on");
        System.out.println(sent);
        JSONObject cmd = new JSONObject(sent.get(0).substring(3));
        assertEquals(17, cmd.getInt("type"));
        assertEquals(2, cmd.getInt("status"));
    }

    @Test
    public void contactsHandler() {
        GroupVideoContactsHandler_ h = GroupVideoContactsHandler_.getInstance_(context);
        final List<String> events = new ArrayList<>();
        GroupVideoContactsListener l = new GroupVideoContactsListener() {
            public void addOneActor(MemberInfo m) { events.add("+a" + m.getId() + m.getCostumeName()); }
            public void removeOneActor(MemberInfo m) { events.add("-a" + m.getId()); }
            public void addOneWatcher(DuduGroupContact c) { events.add("+w" + c.getContactId()); }
            public void removeOneWatcher(DuduGroupContact c) { events.add("-w" + c.getContactId()); }
        };
        h.addListener(l);
        DuduGroupContact c = new DuduGroupContact();
        c.setGroupId("g2"); c.setContactId("u5"); c.setInnerId(5);
        h.addOneActor(c, "zhi");
        h.addOneActor(c, "cat");
        assertEquals(1, h.getAllActors("g2").size());
        assertEquals("cat", h.getAllActors("g2").get(0).getCostumeName());
        h.addOneWatcher(c);
        h.removeOneActor(c);
        h.clearAllMembers("g2");
        assertEquals("[+a5zhi, +wu5, -a5, -wu5]", events.toString());
        h.removeListener(l);
    }

    @Test
    public void slidesAndPaint() {
        SlideSceneHandler_ s = SlideSceneHandler_.getInstance_(context);
        s.setSceneId("sc");
        s.addSlideImages(new String[]{"/a.png", "/b.png"});
        s.addMoreSlideImages(new String[]{"/c.png"});
        assertEquals(3, s.getResourcesSize());
        assertEquals(3, s.getOneResourceByPage(2).getTotalPageNumber());
        assertTrue(s.getOneResourceByPage(2).isLastResource());
        assertEquals("/a.png", s.getCurrentPageSlidImage().getPath());
        assertTrue(s.addOneResource(new SlideSceneResource("http://x/1", "sc", 1, 3)));
        assertFalse(s.addOneResource(new SlideSceneResource("http://x/1", "sc", 1, 3)));
        assertEquals("http://x/1", s.getCurrentPageSlidImage().getUrl());
        s.clearAllImages();
        assertNull(s.getSceneId());

        PaintHandler_ p = PaintHandler_.getInstance_(context);
        final List<byte[]> out = new ArrayList<>();
        p.setPaintListener(null);
        PaintLine line = new PaintLine(0xFFFF0000, 3f);
        line.addPoint(1, 2); line.addPoint(3, 4);
        setIm(p, out);
        p.sendPaintLine("g1", "c1", 2, PaintHandler.OP_NEW_LINE, 0, line);
        assertEquals(18, out.get(0)[1]);
        final int[] heard = {0};
        p.setPaintListener(new PaintHandler.PaintListener() {
            public void onPaintLine(int page, int op, PaintLine l) { heard[0]++; }
            public void onPaintRevoke(int page, int type) { heard[0] += 10; }
        });
        p.handlePaintDrawCommand(out.get(0));
        assertEquals(1, p.getPaintLineSize(2));
        assertEquals(2, p.getPaintLine(2, 0).getPoints().size());
        p.revokeOneLine("c1", null, 2, PaintHandler.REVOKE_LINE);
        assertEquals(0, p.getPaintLineSize(2));
        assertEquals(1, p.getPaintRevokeLineSize(2));
        p.handlePaintRevokeCommand(new byte[]{1, 19, 0, 0, 0, 2, 0, 0, 0, 1});
        assertEquals(1, p.getPaintLineSize(2));
        assertEquals(11, heard[0]);
        assertEquals(19, out.get(1)[1]);
    }

    private void setIm(PaintHandler p, final List<byte[]> out) {
        try {
            java.lang.reflect.Field f = PaintHandler.class.getDeclaredField("imService");
            f.setAccessible(true);
            f.set(p, new IMService() {
                @Override public void sendForwardDataInCall(String u, byte[] d, String id, boolean r) { out.add(d); }
            });
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
