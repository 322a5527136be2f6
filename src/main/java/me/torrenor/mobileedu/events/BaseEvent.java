/*
 * Holds one payload of type DATA, written by setData and read by getData.
 */
package me.torrenor.mobileedu.events;

public class BaseEvent<DATA> {


    private DATA data;

    public void setData(DATA data) {
        this.data = data;
    }

    public DATA getData() {
        return data;
    }
}
