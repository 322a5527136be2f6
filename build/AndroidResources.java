/*
 * Prepares Android resources for a Maven build: main first unpacks the runtime AARs, which fill
 * the shared resDirs and packages lists, then the test AARs, which add only classes. Those lists
 * feed both aapt runs. Pass one's R.txt feeds writePins, and the resulting pin folder is an extra
 * resource directory for pass two. Unpacking must finish before aapt, and writePins must run
 * between the two passes, because each step reads the files the one before it wrote.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before the compiler:
 * 1. unpacks every AAR that maven-dependency-plugin copied to target/aar (runtime) and target/aar-test (tests):
 *    its classes.jar and libs/*.jar go to target/classes or target/test-classes, its res/ and package go to aapt;
 * 2. runs aapt once to learn which resources exist, then pins each of them that the first commit's R pieces
 *    (src/main/java/me/torrenor/mobileedu/R*.java) name to the id they give, in a public.xml under target/;
 * 3. runs aapt again: R.java (and the libraries' R) under target/generated-sources/r/gen, and target/app.ap_
 *    (aapt's Manifest.java is dropped: the first commit has it).
 * Usage: java build/AndroidResources.java BASEDIR TARGETDIR FRAMEWORK_RES_APK
 */
public class AndroidResources {
    private static final String APP_PACKAGE = "me/torrenor/mobileedu";

    public static void main(String[] args) throws Exception {
        // Arguments are positional, and a missing one throws ArrayIndexOutOfBoundsException before
        // any work starts.
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String framework = args[2];
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The runtime AARs are the only source of resource folders and library packages; pass one
        // and pass two use the same lists.
        unpackAars(target.resolve("aar"), target.resolve("aar-unpacked"), target.resolve("classes"), resDirs, packages);
        // The null lists skip the res and package handling, so test AARs contribute class files
        // only.
        unpackAars(target.resolve("aar-test"), target.resolve("aar-unpacked"), target.resolve("test-classes"), null, null);

        Path pass1 = target.resolve("aapt-pass1");
        // With no pins and no apk, this run writes just R.java and R.txt into aapt-pass1, giving
        // every existing resource an id.
        aapt(base, framework, null, resDirs, packages, pass1, null);
        Path pins = target.resolve("aapt-pins/res/values");
        writePins(base.resolve("src/main/java").resolve(APP_PACKAGE), pass1.resolve("R.txt"), pins.resolve("public.xml"));
        Path gen = target.resolve("generated-sources/r/gen");
        // pins.getParent() is aapt-pins/res, whose values/public.xml fixes ids; the apk argument
        // makes this run also write app.ap_.
        aapt(base, framework, pins.getParent().toString(), resDirs, packages, gen, target.resolve("app.ap_").toString());
        // The first commit's Manifest.java already holds the permission names that aapt writes again.
        Files.deleteIfExists(gen.resolve(APP_PACKAGE).resolve("Manifest.java"));
    }

    private static void unpackAars(Path dir, Path unpacked, Path classes, List<String> resDirs, List<String> packages)
            throws IOException {
        // listFiles returns null when the folder does not exist, for example with no test AARs,
        // and then there is nothing to do.
        File[] aars = dir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) {
            return;
        }
        // Sorting by path fixes the order of resDirs and packages, and which AAR's same-named
        // class wins, since later copies replace earlier ones.
        Arrays.sort(aars);
        for (File aar : aars) {
            // For example, foo-1.0.aar unpacks to aar-unpacked/foo-1.0.
            Path out = unpacked.resolve(aar.getName().replaceAll("\\.aar$", ""));
            unzip(aar.toPath(), out);
            List<Path> jars = new ArrayList<>();
            // classes.jar is listed even when absent; the exists check below skips it then.
            jars.add(out.resolve("classes.jar"));
            File[] libs = out.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
            if (libs != null) {
                for (File lib : libs) {
                    jars.add(lib.toPath());
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    unzip(jar, classes);
                }
            }
            Path res = out.resolve("res");
            String[] children = res.toFile().list();
            // An AAR whose res folder is missing or empty adds neither a resource folder nor a
            // package.
            if (resDirs != null && children != null && children.length > 0) {
                resDirs.add(res.toString());
                // A res-bearing AAR without AndroidManifest.xml makes readAllBytes throw and stops
                // the build.
                String manifest = new String(Files.readAllBytes(out.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8);
                // The first package attribute is taken: package="com.example.lib" adds
                // com.example.lib.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }
    }

    private static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize folds "..", so an entry such as ../x resolves outside out and the
                // startsWith test drops it.
                Path p = out.resolve(e.getName()).normalize();
                // Directory entries need no copy because createDirectories below makes each
                // parent; META-INF entries stay out of the class folders.
                if (!p.startsWith(out) || e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(p.getParent());
                // The stream yields only the current entry's bytes, so each copy stops at that
                // entry's end.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void aapt(Path base, String framework, String pins, List<String> resDirs, List<String> packages,
                             Path javaOut, String apk) throws IOException, InterruptedException {
        Files.createDirectories(javaOut);
        // -m makes aapt place R.java in package folders under -J; --auto-add-overlay lets the
        // later -S folders add resources rather than only override them.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        if (pins != null) {
            cmd.addAll(Arrays.asList("-S", pins));
        }
        cmd.addAll(Arrays.asList("-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.addAll(Arrays.asList("-S", res));
        }
        // --output-text-symbols makes aapt write R.txt into javaOut, where writePins reads it
        // after pass one.
        cmd.addAll(Arrays.asList("-I", framework, "-J", javaOut.toString(), "--output-text-symbols", javaOut.toString()));
        if (!packages.isEmpty()) {
            // Each library package gets its own R class too; aapt takes the list joined with
            // colons.
            cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages)));
        }
        Path assets = base.resolve("src/main/assets");
        // Only pass two packs assets and writes the resource package.
        if (apk != null) {
            if (Files.isDirectory(assets)) {
                cmd.addAll(Arrays.asList("-A", assets.toString()));
            }
            cmd.addAll(Arrays.asList("-F", apk));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to this console; a nonzero exit stops the build with the
        // full command in the message.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }

    /** Pins each resource that exists (pass 1's R.txt) and that the first commit's R pieces name to their id. */
    private static void writePins(Path rPieces, Path rTxt, Path publicXml) throws IOException {
        // Keys are type/name, values the hex text, for example string/app_name mapped to
        // 0x7f0a0001.
        Map<String, String> given = new LinkedHashMap<>();
        Pattern type = Pattern.compile("static\\s+final\\s+class\\s+(\\w+)");
        Pattern field = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)");
        // Matches R.java and R.1.java, R.2.java and so on; a later piece overwrites an earlier
        // one's value for the same key.
        File[] pieces = rPieces.toFile().listFiles((d, n) -> n.matches("R(\\.\\d+)?\\.java"));
        Arrays.sort(pieces);
        for (File piece : pieces) {
            String current = null;
            // current is the last nested class seen, so a field line is filed under it; int[]
            // fields do not match because int must be followed by whitespace.
            for (String line : Files.readAllLines(piece.toPath(), StandardCharsets.UTF_8)) {
                Matcher t = type.matcher(line);
                if (t.find()) {
                    current = t.group(1);
                }
                Matcher f = field.matcher(line);
                if (current != null && f.find()) {
                    given.put(current + "/" + f.group(1), f.group(2));
                }
            }
        }
        Files.createDirectories(publicXml.getParent());
        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(publicXml, StandardCharsets.UTF_8))) {
            w.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            w.println("<resources>");
            Set<String> pinned = new LinkedHashSet<>();
            for (String line : Files.readAllLines(rTxt, StandardCharsets.UTF_8)) {
                // R.txt lines read like "int string app_name 0x7f0a0001"; int[] styleable lines
                // fail the first-word test.
                String[] parts = line.split(" ");
                if (parts.length < 4 || !parts[0].equals("int")) {
                    continue;
                }
                String key = parts[1] + "/" + parts[2];
                String id = given.get(key);
                // Only resources both present in R.txt and named in the pieces are pinned, each
                // once, in R.txt order.
                if (id != null && !pinned.contains(key)) {
                    pinned.add(key);
                    // An id resource also gets an item declaring it, besides its public entry.
                    if (parts[1].equals("id")) {
                        w.println("    <item type=\"id\" name=\"" + parts[2] + "\"/>");
                    }
                }
            }
            for (String key : pinned) {
                String[] tn = key.split("/");
                // The id written is the one from the R pieces, not the id pass one assigned.
                w.println("    <public type=\"" + tn[0] + "\" name=\"" + tn[1] + "\" id=\"" + given.get(key) + "\"/>");
            }
            w.println("</resources>");
        }
    }
}
