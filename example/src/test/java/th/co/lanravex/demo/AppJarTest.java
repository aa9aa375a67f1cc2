/*
 * Builds a small application at run time, packs it as a jar in a temporary web app, and checks
 * that a server started on that folder routes calls to it. Sources and a manifest are written to a
 * temporary folder and compiled against the test's class path. Every regular non-source file there
 * is then copied into apps/ext/lib/ext.jar. Two requests check a plain operation and a view whose
 * widget reads the application id.
 */
package th.co.lanravex.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/**
 * An application shipped as a jar under apps/NAME/lib/ of a web app is registered at start-up and
 * answers calls.
 */
public class AppJarTest {

    /**
     * Each entry is a pair of relative path and content. The manifest names the application ext,
     * its service package and its widget package. Only the first three entries are compiled.
     */
    static final String[][] SOURCES = {
        {"extapp/CIExt.java", "package extapp;\n"
            + "import th.co.lanravex.cde.annotation.*;\n"
            + "@CIService(Uri = \"/ext\") public interface CIExt {\n"
            + "  @CIOperation(Uri = \"/twice\") String twice(@CIParam(Name = \"word\") String word);\n"
            + "  @CIOperation(Uri = \"/page\") th.co.lanravex.cde.collection.CJView page();\n}\n"},
        {"extapp/ExtService.java", "package extapp;\n"
            + "public class ExtService extends th.co.lanravex.cde.core.CServiceBase implements CIExt {\n"
            + "  public String twice(String word) { return word + word; }\n"
            + "  public th.co.lanravex.cde.collection.CJView page() { return new th.co.lanravex.cde.collection.CJView(\"ext.html\"); }\n}\n"},
        {"extapp/widget/ExtWidget.java", "package extapp.widget;\n"
            + "@th.co.lanravex.cde.annotation.CIWidget public class ExtWidget extends th.co.lanravex.cde.core.CWidget {\n"
            + "  public Object render() { return \"widget of \" + application.getId(); }\n}\n"},
        {"ext/manifest.app.json", "{\"id\":\"ext\",\"packages\":\"extapp\",\"widget\":\"extapp.widget\",\"mainUrl\":\"/ext/twice\"}"}
    };

    @Test
    public void callsAServiceFromAnApplicationJar() throws Exception {
        Path build = Files.createTempDirectory("extapp");
        for (String[] source : SOURCES) {
            Files.createDirectories(build.resolve(source[0]).getParent());
            Files.writeString(build.resolve(source[0]), source[1]);
        }
        // The system compiler returns 0 on success. With no output folder given, each class file
        // lands beside its source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
                build.resolve(SOURCES[0][0]).toString(), build.resolve(SOURCES[1][0]).toString(), build.resolve(SOURCES[2][0]).toString()));
        Path webapp = Files.createTempDirectory("webapp");
        Files.createDirectories(webapp.resolve("resources"));
        // The page that ExtService.page names; its widget tag is replaced by ExtWidget's output.
        Files.writeString(webapp.resolve("resources/ext.html"), "<p>{{#widget}}ExtWidget{{/widget}}</p>");
        Path lib = Files.createDirectories(webapp.resolve("apps/ext/lib"));
        List<Path> files;
        try (Stream<Path> walk = Files.walk(build)) {
            files = walk.filter(f -> !f.toString().endsWith(".java") && Files.isRegularFile(f)).toList();
        }
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(lib.resolve("ext.jar")))) {
            for (Path file : files) {
                // Entry names are relative to the build folder, so they keep the package folders
                // and classes load by their package names.
                jar.putNextEntry(new JarEntry(build.relativize(file).toString()));
                jar.write(Files.readAllBytes(file));
            }
        }
        DemoServer server = new DemoServer(webapp.toString());
        try {
            // Routes take the form /api/APP/SERVICE/OPERATION, and the path segment ab fills word,
            // so twice answers abab.
            assertEquals("{\"twice\":\"abab\"}", server.send("/api/ext/ext/twice/ab", null).body());
            assertEquals("<p>widget of ext</p>", server.send("/api/ext/ext/page", null).body());
        } finally {
            server.stop();
        }
    }
}
