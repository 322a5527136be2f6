/*
 * Orders contacts for a list in three groups. Entries without pinyin come first, then entries
 * whose pinyin initial is a letter, then the rest ordered by full pinyin. Two letter initials that
 * differ sort by initial, so "A" before "B". If the initials are equal ignoring case, the first
 * char of the show name decides, and an empty name comes first.
 */
package me.torrenor.mobileedu.util;

import java.util.Comparator;

import me.torrenor.mobileedu.database.entity.interfaces.ShowName;

public class TotalContactsComparator implements Comparator<ShowName> {

    @Override
    public int compare(ShowName lhs, ShowName rhs) {
        // One side without pinyin sorts before a side with it, and two entries without pinyin
        // compare equal.
        if (lhs.getPinyin() == null || rhs.getPinyin() == null) {
            if (lhs.getPinyin() == null && rhs.getPinyin() != null) {
                return -1;
            } else if (lhs.getPinyin() != null) {
                return 1;
            } else {
                return 0;
            }
        }

        // charAt(0) needs a non-empty pinyin initial on both sides.
        boolean ll = Utils.isLetter(lhs.getPinyinInitial().charAt(0));
        boolean rl = Utils.isLetter(rhs.getPinyinInitial().charAt(0));
        if (ll && rl) {
            if (lhs.getPinyinInitial().equalsIgnoreCase(rhs.getPinyinInitial())) {
                if(lhs.getShowName().length() == 0 && rhs.getShowName().length() != 0){
                    return -1;
                }else if(lhs.getShowName().length() != 0 && rhs.getShowName().length() == 0){
                    return 1;
                }else if(lhs.getShowName().length() == 0 && rhs.getShowName().length() == 0){
                    return 0;
                }
                //compare the first char of the show names.
                char lc = lhs.getShowName().charAt(0);
                char rc = rhs.getShowName().charAt(0);
                // This is the raw char difference, so 'a' against 'c' gives -2, and it is
                // case-sensitive unlike the initial check above.
                return lc - rc;
            } else {
                return lhs.getPinyinInitial().compareTo(rhs.getPinyinInitial());
            }
        } else if (!ll && rl) {
            // A non-letter initial sorts after a letter initial.
            return 1;
        } else if (ll && !rl) {
            return -1;
        } else {// all chinese, compare pinyins
            return lhs.getPinyin().compareTo(rhs.getPinyin());
        }
    }

}
