/*
 * Declares per-page stroke storage for a painter. Each int page keys a list of PaintLine strokes
 * and a separate list of revoked strokes. Both lists can be read, sized, added to and removed
 * from, and local undo and redo calls act on them. Strokes also arrive as raw byte commands, are
 * converted between image and screen coordinates, and are sent out with group and chat ids.
 */
package me.torrenor.mobileedu.handler.interfaces;

import java.util.List;

import me.torrenor.mobileedu.events.PaintEvent;
import me.torrenor.mobileedu.handler.PaintHandler;
import me.torrenor.mobileedu.views.painter.PaintLine;

public interface IPaintHandler {

    List<PaintLine> getPaintLines(int page);

    List<PaintLine> getPaintRevokeLines(int page);

    int getPaintLineSize(int page);

    int getPaintRevokeLineSize(int page);

    void addOneLine(int page, PaintLine paintLine);

    /**
     * Two removal overloads: by int index within the page's list, or by the PaintLine object.
     */
    void removeOneLine(int page, int index);

    void removeOneLine(int page, PaintLine paintLine);

    void updateOneLine(int page, PaintLine paintLine);

    PaintLine getPaintLine(int page, int index);

    void addOneRevokeLine(int page, PaintLine paintLine);

    void removeOneRevokeLine(int page, int idnex);

    /**
     * Image conversion needs only a scale, while the screen conversion below also takes screen
     * width and height.
     */
    PaintLine getPaintLineOnImage(PaintLine line, float imageScale);

    PaintLine getPaintLineOnScreen(PaintLine line, float imageScale, int screenWidth, int screenHeight);

    void clearLine(int page);

    //撤销一笔
    boolean revokeOneLineByIndex(int page, int index);

    /**
     * Reads one revoked stroke by index, mirroring getPaintLine for the main list.
     */
    PaintLine getPaintRevokeLine(int page, int index);
    //重做
    boolean reDoOneLineLocal(int page);
    //撤销
    boolean revokeOneLineLocal(int page);
    //本机撤销
    void revokeOneLine(String chatId, String smsId, int page, int type);

    /**
     * Draw and revoke commands arrive through separate methods as raw byte arrays.
     */
    void handlePaintDrawCommand(byte[] data);

    void handlePaintRevokeCommand(byte[] data);

    void clearAllPaintDatas();
    //保存
    void savePaintEvent(PaintEvent mPaintEvent);

    /**
     * Bundles page, an int operation type, an int revoke value and the stroke, addressed by group
     * id and chat id.
     */
    void sendPaintLine(String groupId,String chatId,int page, int opType, int revoke, PaintLine line);

    /**
     * Uses the nested PaintListener type of PaintHandler, so this interface depends on that class.
     */
    void setPaintListener(PaintHandler.PaintListener paintListener);
}
