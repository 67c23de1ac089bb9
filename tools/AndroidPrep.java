/*
 * Turns the AAR dependencies into something plain javac and Robolectric can use, in one pass. The
 * loop over the listed AARs does two jobs at once: it flattens each AAR's jars into the class
 * output, and for main AARs it grows the single aapt command with their res folders and gathers
 * their manifest packages. aapt runs only after the loop, once the command is complete, and the
 * properties file written last points Robolectric at the manifest and at the resources.ap_ that
 * this aapt run produced.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by Maven (generate-sources) from the project folder: java tools/AndroidPrep.java PACKAGE.
 * Unpacks each AAR that dependency:build-classpath listed in target/aar/{main,test}-aars.txt, copies
 * its classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes), runs aapt once
 * over src/main/res and every main AAR's res (R classes and target/resources.ap_), and writes
 * Robolectric's test_config.properties.
 */
public class AndroidPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // aapt links against this framework package through -I below, so nothing can be built
        // without it.
        if (!new File(FRAMEWORK).isFile()) throw new IllegalStateException(FRAMEWORK + " missing: apt-get install -y aapt android-framework-res");
        // The app's package is required; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        String pkg = args[0];
        // src/main/res is the first -S folder, so its resources take precedence over those of AARs
        // added later; --auto-add-overlay lets those folders add resources the app lacks, -m
        // writes R.java under a folder per package, and -f overwrites earlier output.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"));
        // A linked set drops packages that several AARs share while keeping the order in which
        // they were met.
        Set<String> packages = new LinkedHashSet<>();
        for (String scope : new String[] {"main", "test"}) {
            for (Path aar : list("target/aar/" + scope + "-aars.txt")) {
                // file names repeat (android.arch core and lifecycle runtime-1.1.1.aar): unpack by full path
                Path dir = Paths.get("target/aar", scope, aar.getFileName() + "-" + Integer.toHexString(aar.toString().hashCode()));
                unzip(aar, dir, false);
                Path classes = Paths.get(scope.equals("main") ? "target/classes" : "target/test-classes");
                List<Path> jars = new ArrayList<>(Collections.singletonList(dir.resolve("classes.jar")));
                if (Files.isDirectory(dir.resolve("libs"))) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { s.forEach(jars::add); }
                // An AAR without classes.jar is skipped by the exists check; files from later jars
                // replace earlier ones with the same path.
                for (Path jar : jars) if (Files.exists(jar)) unzip(jar, classes, true);
                // Test AARs contribute classes only: aapt builds resources for the main app alone.
                if (!scope.equals("main")) continue;
                // Only a res folder with at least one entry is handed to aapt.
                if (nonEmpty(dir.resolve("res"))) { cmd.add("-S"); cmd.add(dir.resolve("res").toString()); }
                // Takes the first package attribute in the AAR's manifest; if the AAR has no
                // AndroidManifest.xml, readAllBytes throws and the build stops.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8"));
                // The app's own package is left out because aapt already writes its R from the -M
                // manifest.
                if (m.find() && !m.group(1).equals(pkg)) packages.add(m.group(1));
            }
        }
        // aapt then writes an R class with the same ids into each package, joined with colons, for
        // example a.b:c.d.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Files.createDirectories(Paths.get("target/generated-sources/r"));
        cmd.addAll(Arrays.asList("-J", "target/generated-sources/r", "-F", "target/resources.ap_"));
        // inheritIO shows aapt's output in the Maven log; a nonzero exit code stops the build with
        // the full command.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

        // Robolectric reads com/android/tools/test_config.properties from the test classpath, so
        // the file must sit under target/test-classes.
        Path cfg = Paths.get("target/test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", new File("src/main/AndroidManifest.xml").getAbsolutePath());
        props.setProperty("android_resource_apk", new File("target/resources.ap_").getAbsolutePath());
        props.setProperty("android_custom_package", pkg);
        try (OutputStream out = Files.newOutputStream(cfg)) { props.store(out, "written by tools/AndroidPrep.java"); }
    }

    /**
     * A missing file gives an empty list. The file holds one classpath line split on the
     * platform's path separator, and only .aar entries are kept: "x.jar:y.aar" gives [y.aar], and
     * an empty file gives [] because its single empty entry is not an .aar.
     */
    static List<Path> list(String file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!new File(file).exists()) return out;
        for (String p : new String(Files.readAllBytes(Paths.get(file)), "UTF-8").trim().split(File.pathSeparator)) {
            if (p.endsWith(".aar")) out.add(Paths.get(p));
        }
        return out;
    }

    static boolean nonEmpty(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (DirectoryStream<Path> s = Files.newDirectoryStream(dir)) { return s.iterator().hasNext(); }
    }

    /**
     * Copies every entry under dest, overwriting existing files. An entry whose normalized path
     * would leave dest, such as ../x, is skipped. META-INF is skipped only when jars are merged
     * into a class folder, so the manifests of different jars do not overwrite one another there.
     */
    static void unzip(Path zip, Path dest, boolean skipMetaInf) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                if ((skipMetaInf && e.getName().startsWith("META-INF/")) || !out.startsWith(dest.normalize())) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes, because the ZipInputStream ends each read
                // at the entry boundary.
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
