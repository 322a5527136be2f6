package me.torrenor.mobileedu.handler;

import java.io.BufferedReader;
import java.io.FileReader;

import me.torrenor.mobileedu.handler.interfaces.IPhoneHandler;

import org.androidannotations.annotations.EBean;

/**
 * Rates the device's CPU from 0 (weakest) to 5 by its number of cores and its top clock.
 */
@EBean
public class PhoneHandler implements IPhoneHandler {

    private static final String MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * No other source of the level is available here, so this is the device's own rating.
     */
    @Override
    public int getCpuCapacity() {
        return getLocalCpuCapacity();
    }

    @Override
    public int getLocalCpuCapacity() {
        int cores = Runtime.getRuntime().availableProcessors();
        int mhz = getMaxFrequencyMHz();
        if (cores >= 8 && mhz >= 2000) {
            return 5;
        }
        if (cores >= 8 || (cores >= 4 && mhz >= 2000)) {
            return 4;
        }
        if (cores >= 4 && mhz >= 1500) {
            return 3;
        }
        if (cores >= 4) {
            return 2;
        }
        return cores >= 2 ? 1 : 0;
    }

    /**
     * 0 when the clock cannot be read.
     */
    private int getMaxFrequencyMHz() {
        try (BufferedReader reader = new BufferedReader(new FileReader(MAX_FREQ_FILE))) {
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
