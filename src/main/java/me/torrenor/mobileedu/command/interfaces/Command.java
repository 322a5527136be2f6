package me.torrenor.mobileedu.command.interfaces;

/**
 * An action prepared by its setters and run later, e.g. SpeakerCommand sent through EventSender.
 */
public interface Command {

    void execute();
}
