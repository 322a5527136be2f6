package me.torrenor.mobileedu.fragment.events;

/**
 * Events of the beauty panels to their host. No call is made yet.
 */
public interface IBeauty {
}
