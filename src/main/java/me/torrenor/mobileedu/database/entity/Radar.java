/*
 * Declares an empty class with no fields, methods or annotations.
 */
package me.torrenor.mobileedu.database.entity;

public class Radar {
}
