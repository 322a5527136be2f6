/*
 * A Command that sets the call's audio route when executed. The caller sets isPickup with
 * setIsPickup, then calls execute. That passes true to setUseEarpiece if a wired headset is
 * plugged in, and otherwise passes isPickup.
 */
package me.torrenor.mobileedu.command;

import android.media.AudioManager;

import me.torrenor.mobileedu.command.interfaces.Command;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean
public class SpeakerCommand implements Command {
	@SystemService
	AudioManager audioManager;
	
	@Bean(VoipAndroidManager.class)
	IVoipAndroidManager voipAndroidManager;
	
	boolean isPickup;
	
	/**
	 * Returns this so that a call such as setIsPickup(true).execute() can be chained. The value
	 * stays in place for later execute calls.
	 */
	public SpeakerCommand setIsPickup(boolean isPickup){
		this.isPickup=isPickup;
		return this;
	}
	
	@Override
	public void execute() {
		doChangeSpeaker(isPickup);
	}
	
	private void doChangeSpeaker(boolean isPickup) {
		Utils.debug("ChangeSpeaker start");
		// startTime only measures how long the route change took, and is logged below.
		long startTime = System.currentTimeMillis();
		boolean speaker = getSpeaker(isPickup);
		
		voipAndroidManager.setUseEarpiece(speaker);
		Utils.debug(
				"ChangeSpeaker " + (System.currentTimeMillis() - startTime)
						+ " isPickup: " + isPickup + " speaker: "
						+ speaker);
	}

	/**
	 * A headset overrides pickup state. With a headset plugged in and isPickup false the result is
	 * true; without one, isPickup false gives false.
	 */
	private boolean getSpeaker(boolean isPickup) {
		if(isEarphoneOn()) {
			return true;
		} else {
			return isPickup;
		}
	}

	public boolean isEarphoneOn() {
		return audioManager.isWiredHeadsetOn();
	}
}
