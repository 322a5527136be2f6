package me.torrenor.mobileedu.handler;

import android.graphics.PointF;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.events.PaintEvent;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IPaintHandler;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.painter.PaintLine;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The lines drawn on each slide page during a call, and the lines taken back (revoked) that a
 * redo can bring back. Lines drawn here go to the other side as call data (bytes: a version byte,
 * the command 18 for a line or 19 for a revoke, then the fields), and the other side's lines come
 * back through handlePaintDrawCommand and handlePaintRevokeCommand.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PaintHandler implements IPaintHandler {

    /**
     * Told of the other side's lines and revokes, on the thread that received them.
     */
    public interface PaintListener {
        void onPaintLine(int page, int opType, PaintLine line);

        void onPaintRevoke(int page, int type);
    }

    public static final int COMMAND_VERSION = 1;
    public static final int COMMAND_DRAW = 18;
    public static final int COMMAND_REVOKE = 19;
    /**
     * opType of a line: a new line, or the line being drawn with more points (it replaces the
     * page's last line).
     */
    public static final int OP_NEW_LINE = 0;
    public static final int OP_UPDATE_LINE = 1;
    /**
     * type of a revoke command.
     */
    public static final int REVOKE_LINE = 0;
    public static final int REDO_LINE = 1;

    @Bean(IMService.class)
    IMService imService;

    @Bean(EventSender.class)
    IEventSender eventSender;

    private final Map<Integer, List<PaintLine>> lines = new HashMap<>();
    private final Map<Integer, List<PaintLine>> revokeLines = new HashMap<>();
    private volatile PaintListener paintListener;

    private List<PaintLine> page(Map<Integer, List<PaintLine>> map, int page) {
        List<PaintLine> list = map.get(page);
        if (list == null) {
            list = new ArrayList<>();
            map.put(page, list);
        }
        return list;
    }

    /**
     * A copy of the page's lines, oldest first.
     */
    @Override
    public synchronized List<PaintLine> getPaintLines(int page) {
        return new ArrayList<>(page(lines, page));
    }

    @Override
    public synchronized List<PaintLine> getPaintRevokeLines(int page) {
        return new ArrayList<>(page(revokeLines, page));
    }

    @Override
    public synchronized int getPaintLineSize(int page) {
        return page(lines, page).size();
    }

    @Override
    public synchronized int getPaintRevokeLineSize(int page) {
        return page(revokeLines, page).size();
    }

    @Override
    public synchronized void addOneLine(int page, PaintLine paintLine) {
        if (paintLine != null) {
            page(lines, page).add(paintLine);
        }
    }

    @Override
    public synchronized void removeOneLine(int page, int index) {
        List<PaintLine> list = page(lines, page);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }

    @Override
    public synchronized void removeOneLine(int page, PaintLine paintLine) {
        page(lines, page).remove(paintLine);
    }

    /**
     * The line being drawn takes the place of the page's last line (it is added to an empty page).
     */
    @Override
    public synchronized void updateOneLine(int page, PaintLine paintLine) {
        if (paintLine == null) {
            return;
        }
        List<PaintLine> list = page(lines, page);
        if (list.isEmpty()) {
            list.add(paintLine);
        } else {
            list.set(list.size() - 1, paintLine);
        }
    }

    @Override
    public synchronized PaintLine getPaintLine(int page, int index) {
        List<PaintLine> list = page(lines, page);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    public synchronized void addOneRevokeLine(int page, PaintLine paintLine) {
        if (paintLine != null) {
            page(revokeLines, page).add(paintLine);
        }
    }

    @Override
    public synchronized void removeOneRevokeLine(int page, int index) {
        List<PaintLine> list = page(revokeLines, page);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }

    @Override
    public synchronized PaintLine getPaintRevokeLine(int page, int index) {
        List<PaintLine> list = page(revokeLines, page);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * The line in the image's own pixels, for a page shown at imageScale.
     */
    @Override
    public PaintLine getPaintLineOnImage(PaintLine line, float imageScale) {
        if (line == null || imageScale <= 0) {
            return line;
        }
        PaintLine result = new PaintLine(line.getColor(), line.getStrokeWidth() / imageScale);
        for (PointF point : line.getPoints()) {
            result.addPoint(point.x / imageScale, point.y / imageScale);
        }
        return result;
    }

    /**
     * The line of the image drawn on this screen at imageScale, kept inside the screen.
     */
    @Override
    public PaintLine getPaintLineOnScreen(PaintLine line, float imageScale, int screenWidth, int screenHeight) {
        if (line == null || imageScale <= 0) {
            return line;
        }
        PaintLine result = new PaintLine(line.getColor(), line.getStrokeWidth() * imageScale);
        for (PointF point : line.getPoints()) {
            result.addPoint(Math.max(0, Math.min(screenWidth, point.x * imageScale)),
                    Math.max(0, Math.min(screenHeight, point.y * imageScale)));
        }
        return result;
    }

    @Override
    public synchronized void clearLine(int page) {
        lines.remove(page);
        revokeLines.remove(page);
    }

    /**
     * Moves the line at index to the revoked lines; false when there is none there.
     */
    @Override
    public synchronized boolean revokeOneLineByIndex(int page, int index) {
        List<PaintLine> list = page(lines, page);
        if (index < 0 || index >= list.size()) {
            return false;
        }
        page(revokeLines, page).add(list.remove(index));
        return true;
    }

    /**
     * Brings back the line revoked last; false when none is revoked.
     */
    @Override
    public synchronized boolean reDoOneLineLocal(int page) {
        List<PaintLine> revoked = page(revokeLines, page);
        if (revoked.isEmpty()) {
            return false;
        }
        page(lines, page).add(revoked.remove(revoked.size() - 1));
        return true;
    }

    /**
     * Takes back the line drawn last; false when the page has none.
     */
    @Override
    public synchronized boolean revokeOneLineLocal(int page) {
        return revokeOneLineByIndex(page, page(lines, page).size() - 1);
    }

    /**
     * Revokes (REVOKE_LINE) or redoes (REDO_LINE) here, then has the other side do the same.
     *
     * @param chatId the user or group of the call
     * @param smsId  kept for the caller; not sent
     */
    @Override
    public void revokeOneLine(String chatId, String smsId, int page, int type) {
        boolean changed = type == REDO_LINE ? reDoOneLineLocal(page) : revokeOneLineLocal(page);
        if (!changed) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(COMMAND_VERSION);
            out.writeByte(COMMAND_REVOKE);
            out.writeInt(page);
            out.writeInt(type);
            out.flush();
            send(chatId, bytes.toByteArray());
        } catch (IOException e) {
            Utils.debug("PaintHandler revokeOneLine " + e.getMessage());
        }
    }

    @Override
    public void handlePaintDrawCommand(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readByte();
            if (in.readByte() != COMMAND_DRAW) {
                return;
            }
            int page = in.readInt();
            int opType = in.readInt();
            int revoke = in.readInt();
            PaintLine line = new PaintLine(in.readInt(), in.readFloat());
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                line.addPoint(in.readFloat(), in.readFloat());
            }
            if (revoke != 0) {
                addOneRevokeLine(page, line);
            } else if (opType == OP_UPDATE_LINE) {
                updateOneLine(page, line);
            } else {
                addOneLine(page, line);
            }
            PaintListener listener = paintListener;
            if (listener != null) {
                listener.onPaintLine(page, opType, line);
            }
        } catch (IOException e) {
            Utils.debug("PaintHandler bad draw command " + e.getMessage());
        }
    }

    @Override
    public void handlePaintRevokeCommand(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readByte();
            if (in.readByte() != COMMAND_REVOKE) {
                return;
            }
            int page = in.readInt();
            int type = in.readInt();
            boolean changed = type == REDO_LINE ? reDoOneLineLocal(page) : revokeOneLineLocal(page);
            PaintListener listener = paintListener;
            if (changed && listener != null) {
                listener.onPaintRevoke(page, type);
            }
        } catch (IOException e) {
            Utils.debug("PaintHandler bad revoke command " + e.getMessage());
        }
    }

    @Override
    public synchronized void clearAllPaintDatas() {
        lines.clear();
        revokeLines.clear();
    }

    /**
     * Hands the event to the views.
     */
    @Override
    public void savePaintEvent(PaintEvent mPaintEvent) {
        if (mPaintEvent != null) {
            eventSender.sendPaintDrawingEvent(mPaintEvent);
        }
    }

    /**
     * Sends the line to the group (when groupId is set) or to chatId.
     *
     * @param revoke 1 when the line is sent as a revoked one
     */
    @Override
    public void sendPaintLine(String groupId, String chatId, int page, int opType, int revoke, PaintLine line) {
        if (line == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(COMMAND_VERSION);
            out.writeByte(COMMAND_DRAW);
            out.writeInt(page);
            out.writeInt(opType);
            out.writeInt(revoke);
            out.writeInt(line.getColor());
            out.writeFloat(line.getStrokeWidth());
            List<PointF> points = line.getPoints();
            out.writeInt(points.size());
            for (PointF point : points) {
                out.writeFloat(point.x);
                out.writeFloat(point.y);
            }
            out.flush();
            send(TextUtils.isEmpty(groupId) ? chatId : groupId, bytes.toByteArray());
        } catch (IOException e) {
            Utils.debug("PaintHandler sendPaintLine " + e.getMessage());
        }
    }

    private void send(String to, byte[] data) {
        if (TextUtils.isEmpty(to)) {
            Utils.debug("PaintHandler nobody to send to");
            return;
        }
        imService.sendForwardDataInCall(to, data, Utils.getUUID(), false);
    }

    @Override
    public void setPaintListener(PaintListener paintListener) {
        this.paintListener = paintListener;
    }
}
