/*
 * Declares two int CPU capacity readings, one general and one local.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IPhoneHandler {

    int getCpuCapacity();

    int getLocalCpuCapacity();

}
