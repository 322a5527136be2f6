package me.torrenor.mobileedu.fragment.events;

/**
 * The number of contacts or groups picked so far.
 */
public interface ISelectContactsNext {
    void onContactsSelected(int count);

    void onGroupSelected(int count);
}
