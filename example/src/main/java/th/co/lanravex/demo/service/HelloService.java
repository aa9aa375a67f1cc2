/*
 * Implements the hello operations on CServiceBase, reading the inherited account and application
 * fields. Operations that take a name fall back to the account's name when the parameter is null.
 * file picks a file source by kind. echo upper-cases the raw request body.
 */
package th.co.lanravex.demo.service;

import java.nio.charset.StandardCharsets;

import th.co.lanravex.cde.collection.CJFile;
import th.co.lanravex.cde.collection.CJFile.CJFileSourceType;
import th.co.lanravex.cde.collection.CJFile.CJFileType;
import th.co.lanravex.cde.collection.CJStream;
import th.co.lanravex.cde.collection.CJView;
import th.co.lanravex.cde.core.CServiceBase;

public class HelloService extends CServiceBase implements CIHello {

    @Override
    public String say(String name) {
        // A parameter left out arrives as null, so a session with no sign-in answers "Hello
        // guest".
        return "Hello " + (name == null ? account.getName() : name);
    }

    @Override
    public CJView home(String name) {
        CJView view = new CJView("home.html");
        view.addModel("name", name == null ? account.getName() : name);
        return view;
    }

    @Override
    public CJFile file(String kind) {
        if ("web".equals(kind)) {
            return new CJFile("/index.html", CJFileType.HTML, CJFileSourceType.FILE);
        } else if ("res".equals(kind)) {
            return new CJFile("/demo_en.properties", CJFileType.OTHER, CJFileSourceType.RESOURCES);
        } else if ("lost".equals(kind)) {
            return new CJFile("/lost.properties", CJFileType.OTHER, CJFileSourceType.RESOURCES);
        } else if ("text".equals(kind)) {
            CJFile text = new CJFile("Plain text for " + account.getName(), CJFileType.OTHER, CJFileSourceType.STRING);
            text.setContentType("text/plain;charset=UTF-8");
            return text;
        }
        // Any other kind becomes a CSV download named after it: kind Bob gives
        // "kind,length\nBob,3\n" as Bob.csv. A null kind concatenates as text but then throws on
        // kind.length().
        byte[] csv = ("kind,length\n" + kind + "," + kind.length() + "\n").getBytes(StandardCharsets.UTF_8);
        CJFile file = new CJFile(csv, CJFileType.OTHER, CJFileSourceType.STREAM, kind + ".csv");
        file.setContentType("text/csv");
        return file;
    }

    @Override
    public CJStream echo(CJStream data) {
        CJStream out = new CJStream();
        // The bytes are decoded and re-encoded as UTF-8 so that upper-casing works on characters,
        // not bytes; "raw bytes" comes back as "RAW BYTES".
        out.buffer = new String(data.buffer, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8);
        return out;
    }

    @Override
    public String greet() {
        return getResourceBundle(application.getI18n()).getString("greeting") + ", " + account.getName();
    }

    @Override
    public String note() {
        return "Notes of " + account.getName();
    }

    @Override
    public String admin() {
        return "Admin page";
    }
}
