package me.torrenor.mobileedu.model;

/**
 * The type of CallService's last-frame field. Nothing stores a frame in it yet, so it has no
 * members.
 */
public class VideoFrame {
}
