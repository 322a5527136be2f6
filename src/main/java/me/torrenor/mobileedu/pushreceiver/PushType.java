/*
 * Names four push channel kinds as enum constants for use elsewhere in the app.
 */
package me.torrenor.mobileedu.pushreceiver;

public enum PushType{
    Google,
    Huawei,
    Xiaomi,
    Getui;
}
