/*
 * Shares the title, description, link and optional thumbnail image through the Twitter app by
 * launching one of its activities directly with an ACTION_SEND intent. The bundle flag is_tweet
 * selects the composer activity, and otherwise the direct-message activity is used.
 */
package me.torrenor.mobileedu.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class TwitterShareHandler extends BaseShareHandler {


    @RootContext
    Context context;

    @Override
    void shareImpl() {

        boolean isTweet = bundle.getBoolean("is_tweet");
        String title = getTitle();
        String desc = getDesc();
        String url = getUrl();
        String thumb = getThumb();
        // A null thumb means no image is attached. The file's existence is not checked.
        File sharedFile = null;
        if (thumb != null) {
            sharedFile = new File(thumb);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        String className = isTweet ? "com.twitter.android.composer.ComposerActivity" : "com.twitter.android.DMActivity";
        ComponentName name = new ComponentName("com.twitter.android", className);
        intent.setComponent(name);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text is the description and the URL on two lines. A null part appears as the word
        // "null".
        intent.putExtra(Intent.EXTRA_TEXT, desc + "\n" + url);
        if (sharedFile != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
        }

        // The intent names its component explicitly, so Android throws ActivityNotFoundException
        // if that activity is not installed.
        context.startActivity(intent);
    }
}
