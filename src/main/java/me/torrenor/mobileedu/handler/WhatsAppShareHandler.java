package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shares the description and link, with the thumbnail when there is one, through WhatsApp. If
 * WhatsApp is absent, startActivity throws ActivityNotFoundException.
 */
@EBean
public class WhatsAppShareHandler extends BaseShareHandler {

    @RootContext
    Context context;

    @Override
    void shareImpl() {
        String thumb = getThumb();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, getDesc() + "\n" + getUrl());
        if (Utils.isNotNull(thumb)) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(thumb)));
        } else {
            intent.setType("text/plain");
        }
        context.startActivity(intent);
    }
}
