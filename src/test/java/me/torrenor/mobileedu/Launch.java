/*
 * Starts the app under Robolectric and reports each screen it reaches. startServer runs first and
 * sets up the server. launch resolves the first intent with firstIntent. Each screen is built, its
 * posted work run, then passed to show. show writes a recursive dump of its views and a picture
 * drawn from its decor view. After two seconds of looper time, the loop follows the next intent
 * only if it leads into the app. Native graphics mode makes drawing produce real pixels. The
 * qualifiers fix the display at 360x640dp at xhdpi, i.e. 720x1280 px.
 */
package me.torrenor.mobileedu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * The start of the program on this host (not a test: the normal test run leaves it out). It starts
 * the stand-in server and points the app at it (StandIn: its host setting and the JVM's proxy for the
 * fixed outside hosts), lets Robolectric create the real application
 * (MainApp_, from the manifest), starts the launcher activity (or the one the property
 * launch.activity names, e.g. activity.LoginActivity_), and for each screen prints its view tree
 * and texts and writes its picture to target/launch-N-Name.png (or the folder launch.out names).
 * When a screen finishes itself and opens another of the app (the splash does), that one is shown
 * next, up to three screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    /**
     * Started in startServer and stopped at the end of launch.
     */
    private static StandInServer server;

    /** Runs before Robolectric creates the application, so the app starts pointed at the server. */
    @BeforeClass
    public static void startServer() {
        // Only the server is kept from the StandIn; its constructor has already set the host and
        // proxy properties.
        server = new StandIn().server;
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + ", server " + server.baseUrl());
        Intent intent = firstIntent(app);
        // At most three screens; the loop ends sooner once a screen leads nowhere in the app.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs work posted during create and resume so the screen is settled before it is
            // shown.
            shadowOf(Looper.getMainLooper()).idle();
            show(activity, screen);
            // Two seconds of looper time let delayed starts, such as the splash timer, fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next intent is followed only when the screen is finishing and the intent names a
            // component in the app's package; a screen that stays open, or one that opens another
            // package, ends the run.
            intent = activity.isFinishing() && next != null && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName()) ? next : null;
        }
        // Reached only when the loop ends without an exception.
        server.stop();
    }

    private static Intent firstIntent(Application app) {
        // An empty default means the manifest's launcher activity is used.
        String name = System.getProperty("launch.activity", "");
        if (!name.isEmpty()) {
            // ".activity.LoginActivity_" and "activity.LoginActivity_" both become the package
            // name plus ".activity.LoginActivity_"; a full name is kept as it is.
            if (name.startsWith(".")) {
                name = name.substring(1);
            }
            if (!name.startsWith(app.getPackageName() + ".")) {
                name = app.getPackageName() + "." + name;
            }
            return new Intent().setClassName(app, name);
        }
        // setPackage limits resolution to the app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        // The intent keeps ACTION_MAIN and the launcher category, as a home screen's start would
        // send.
        return main.setClassName(app, info.activityInfo.name);
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        View content = activity.findViewById(android.R.id.content);
        StringBuilder tree = new StringBuilder();
        List<String> texts = new ArrayList<>();
        // The content view is preferred so the dump leaves out the window's decoration.
        dump(content != null ? content : decor, "  ", tree, texts);
        System.out.println();
        System.out.println("Screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.print(tree);
        System.out.println("Texts on screen: " + (texts.isEmpty() ? "(none)" : String.join(" | ", texts)));

        // Zero size means the decor was never laid out, so it is measured and laid out at the
        // display size, 720x1280 px under this config.
        int w = decor.getWidth();
        int h = decor.getHeight();
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        // The decor draws itself into a full-colour bitmap, which is then written as PNG at
        // quality 100.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("launch.out", "target"));
        // An existing folder is fine; mkdirs' result is not checked.
        dir.mkdirs();
        // E.g. launch-1-SplashActivity_.png; the screen number keeps files apart when a class
        // appears twice.
        File png = new File(dir, "launch-" + screen + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    private static void dump(View v, String indent, StringBuilder out, List<String> texts) {
        out.append(indent).append(v.getClass().getSimpleName());
        // Ids without a resource entry name are printed as numbers.
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #").append(v.getId());
            }
        }
        // Position relative to the parent, then size, e.g. [0,48 720x1232].
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            out.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text != null && text.length() > 0) {
                out.append(" text=\"").append(text).append('"');
                // The tree lists every text, but the summary list only those of views actually
                // shown.
                if (v.isShown()) {
                    texts.add(text.toString());
                }
            }
            if (hint != null && hint.length() > 0) {
                out.append(" hint=\"").append(hint).append('"');
            }
        }
        // A content description is printed even when it is empty.
        if (v.getContentDescription() != null) {
            out.append(" description=\"").append(v.getContentDescription()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Depth first, each level indented two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out, texts);
            }
        }
    }
}
