/*
 * Puts a list of cached messages into display order and saves the new order. It sorts the list in
 * place by positive seq, falling back to msgId. It then compares each slot with a copy of the list
 * taken before sorting. Each message that moved takes the pid of the message that held its new
 * slot before, stores it as its orderSeq and is saved through the database handler.
 */
package me.torrenor.mobileedu.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.torrenor.mobileedu.actions.interfaces.IMessageUtils;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class MessageUtils implements IMessageUtils {

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Override
    public void reorderMessages(List<DuduMessage> cachedMessage) {
        Utils.debug("reorderMessages:" + cachedMessage.size());

        // An empty or one-element list is already in order and is left untouched.
        if (cachedMessage.size() > 1) {
            // sort by seq, falling back to msg_id
            // 需要根据pid的顺序修正orderSeq
            List<DuduMessage> oldMessages = new ArrayList<DuduMessage>();
            // The copy keeps the pre-sort order, so each slot's old pid is still available after
            // sorting.
            oldMessages.addAll(cachedMessage);

            // The sort reorders the caller's own list. If reading seq throws, the comparison falls
            // back to msgId.
            Collections.sort(cachedMessage, new Comparator<DuduMessage>() {
                public int compare(DuduMessage lhs, DuduMessage rhs) {
                    try {
                        // 先用seq排序
                        int iSeq1 = lhs.getSeq();
                        int iSeq2 = rhs.getSeq();

                        // Seq is used only when both are positive; a message with a positive seq
                        // sorts before one without, and two without are compared by msgId.
                        // Positive minus positive cannot overflow an int.
                        if (iSeq1 > 0 && iSeq2 > 0) {
                            return iSeq1 - iSeq2;
                        }
                        if (iSeq1 > 0 || iSeq2 > 0) {
                            return iSeq1 > 0 ? -1 : 1;
                        }
                    } catch (Exception e) {
                        Utils.debug("reorderMessages error : " + e.getMessage());
                    }

                    // 用msgid排序
                    return Long.compare(lhs.getMsgId(), rhs.getMsgId());
                }
            });

            // 比较排序前后的差异，修改位置变化的消息的orderSeq
            for (int i = 0; i < cachedMessage.size(); i++) {
                // For example, old [A pid 10 seq 2, B pid 11 seq 1] sorts to [B, A]. B gets
                // orderSeq 10, A gets orderSeq 11, and both are saved. A message that stays in its
                // slot is not written.
                DuduMessage msg1 = oldMessages.get(i);
                DuduMessage msg2 = cachedMessage.get(i);
                if (!msg1.getMsgUUID().equals(msg2.getMsgUUID())) {
                    Utils.debug("saveMessageSeq reorder:" + msg2.getOrderSeq() + "->" + msg1.getPid());
                    msg2.setOrderSeq(msg1.getPid());
                    dbHandler.updateDuduMessage(msg2);
                }
            }
        }
    }
}
