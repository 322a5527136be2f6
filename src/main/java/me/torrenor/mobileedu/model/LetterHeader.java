package me.torrenor.mobileedu.model;

/**
 * A section header in a contact list: its letter ("#" for names not starting with a letter, or a
 * title) and its place among the headers.
 */
public class LetterHeader {

    private int seq;
    private String letter;
    private int selectStatus;

    public LetterHeader(int seq, String letter) {
        this.seq = seq;
        this.letter = letter;
    }

    public int getSeq() {
        return seq;
    }

    public String getLetter() {
        return letter;
    }

    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }
}
