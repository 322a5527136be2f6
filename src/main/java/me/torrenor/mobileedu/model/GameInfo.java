package me.torrenor.mobileedu.model;

import java.io.Serializable;

/**
 * The game of a game call: the game id and the media (network) type it runs over.
 */
public class GameInfo implements Serializable {

    private static final long serialVersionUID = 2338290440325862141L;

    private int id;
    private int mediaType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
