package me.torrenor.mobileedu.net.protocol;

/**
 * The current face-template pack for a gender.
 */
public class FaceTemplateResult extends BaseResult {
    private FaceTemplateEmotion emotion;

    public FaceTemplateEmotion getEmotion() {
        return emotion;
    }
}
