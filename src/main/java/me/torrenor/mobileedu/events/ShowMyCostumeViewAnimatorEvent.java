package me.torrenor.mobileedu.events;

/**
 * Plays the animation of the own costume view.
 */
public class ShowMyCostumeViewAnimatorEvent {

    /**
     * Returns a new field-less instance on each call.
     */
    public static ShowMyCostumeViewAnimatorEvent getInstance() {
        return new ShowMyCostumeViewAnimatorEvent();
    }
}
