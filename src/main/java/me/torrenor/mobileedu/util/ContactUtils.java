/*
 * Turns a list of contacts into a list with index headers for display. Before the first contact of
 * each new initial letter it inserts a LetterHeader with that letter. Before the first contact
 * whose initial is not a letter it inserts a single "#" header. The input is expected to be
 * ordered by pinyin initial, with letters ascending.
 */
package me.torrenor.mobileedu.util;

import java.util.List;

import me.torrenor.mobileedu.database.entity.interfaces.ShowName;
import me.torrenor.mobileedu.model.LetterHeader;
import me.torrenor.mobileedu.util.interfaces.IContactUtils;

import org.androidannotations.annotations.EBean;

/**
 * 通讯录联系人工具类
 * 
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContactUtils implements IContactUtils {
    
    /**
     * A到Z
     */
    private static final char FIRST_LETTER = 'A';
    /**
     * #
     */
    private static final char OTHER_CHAR = '#';
    
    /**
     * The result is written into cacheWithGroup, which is cleared first. Any exception stops the
     * walk and is only logged, which leaves the list holding the items added so far. An empty
     * pinyin initial, for example, fails at toCharArray()[0].
     */
    @Override
    public void addIndicator(List<Object> cacheWithGroup, ShowName[] cacheWithoutGroup) {
        // 清空分组数据并填充数据
        cacheWithGroup.clear();
        boolean isOtherChar = false;
        // Starts one below 'A', so the first letter seen always triggers a header, even when it is
        // 'A'.
        char currChar = (char) (FIRST_LETTER - 1);
        ShowName mContact = null;
        try {
            char currLetter = ' ';
            // Numbers the headers in order from 1.
            int localSeqIncludeLetter = 1;
            boolean hasPound = false;
            for (ShowName tcContact : cacheWithoutGroup) {
                mContact = tcContact;
                
                currLetter = mContact.getPinyinInitial().toCharArray()[0];
                
                if (Utils.isLetter(currLetter)) {
                    // Advances currChar up to the contact's letter. The comparison ignores case,
                    // so 'c' matches 'C' and the header shows the uppercase currChar. For initials
                    // A, A, C the headers are (1,"A") and then (2,"C"), and the second A adds
                    // none.
                    while (String.valueOf(currChar).compareToIgnoreCase(
                            Character.toString(currLetter)) != 0) {
                        currChar++;
                        isOtherChar = true;
                    }
                    
                    if (isOtherChar) {
                        LetterHeader letterHead = new LetterHeader(localSeqIncludeLetter++,
                                String.valueOf(currChar));
                        cacheWithGroup.add(letterHead);
                        isOtherChar = false;
                    }
                } else {
                    // the first one of #
                    if (!hasPound) {
                        hasPound = true;
                        // The "#" header takes the current sequence number without incrementing
                        // it.
                        LetterHeader letterHead = new LetterHeader(localSeqIncludeLetter,
                                String.valueOf(OTHER_CHAR));
                        cacheWithGroup.add(letterHead);
                    }
                }
                cacheWithGroup.add(mContact);
                isOtherChar = false;
                
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.debug("LocalContactAddIndicatorError : " + e.getMessage());
        }
        
    }
}
