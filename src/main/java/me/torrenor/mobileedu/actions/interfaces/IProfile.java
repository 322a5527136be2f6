/*
 * Declares no methods, so it only serves as a type that classes can implement.
 */
package me.torrenor.mobileedu.actions.interfaces;

public interface IProfile {
}
