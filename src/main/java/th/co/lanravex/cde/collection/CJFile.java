/*
 * Describes a piece of content to be served and produces its bytes and the values for its
 * Content-Type and Content-Disposition headers. The source type decides how getFileContent reads
 * fileObject: as a path joined to a base directory, as a class-path resource, or as a ready byte
 * array. When the system property DEBUG is "true", a class-path resource is instead read from its
 * source-tree copy, which getResource locates. Header values come from the file type and the file
 * name, and fall back to values set explicitly.
 */
package th.co.lanravex.cde.collection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CJFile {

    private CJFileSourceType fileSourceType;
    private CJFileType fileType;
    /**
     * How this is read depends on the source type: FILE and RESOURCES use its toString() as a
     * path, and STREAM expects a byte[].
     */
    private Object fileObject;
    private String contentType;
    private String contentDisposition;
    private String fileName;
    private ResourceBundle bundle;

    /**
     * getFileContent reads only FILE, RESOURCES and STREAM; any other source, such as STRING,
     * makes it return null.
     */
    public enum CJFileSourceType {

        FILE, RESOURCES, STREAM, STRING
    }

    public enum CJFileType {

        HTML, JS, IMAGE, EXCEL, WORD, PDF, STREAM, OTHER
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public CJFile() {
    }

    public CJFile(Object fileObject, CJFileType fileType, CJFileSourceType sourceType) {
        this.fileType = fileType;
        this.fileObject = fileObject;
        this.fileSourceType = sourceType;
    }

    /**
     * A non-null fileName makes getContentDisposition build an attachment value instead of using
     * setContentDisposition's value.
     */
    public CJFile(Object fileObject, CJFileType fileType, CJFileSourceType sourceType, String fileName) {
        this.fileType = fileType;
        this.fileObject = fileObject;
        this.fileSourceType = sourceType;
        this.fileName = fileName;
    }

    public Object getFileObject() {
        return fileObject;
    }

    public void setFileObject(Object fileObject) {
        this.fileObject = fileObject;
    }

    public CJFileType getFileType() {
        return fileType;
    }

    public void setFileObjectType(CJFileType fileType) {
        this.fileType = fileType;
    }

    /**
     * HTML, JS, IMAGE, EXCEL, WORD, PDF and STREAM map to fixed MIME types; OTHER returns whatever
     * setContentType stored, which may be null. fileType must be set first, because every
     * comparison calls equals on it.
     */
    public String getContentType() {
        if (fileType.equals(CJFileType.HTML)) {
            return "text/html;charset=UTF-8";
        } else if (fileType.equals(CJFileType.JS)) {
            return "application/javascript;charset=UTF-8";
        } else if (fileType.equals(CJFileType.IMAGE)) {
            return "image/png";
        } else if (fileType.equals(CJFileType.EXCEL)) {
            return "application/vnd.ms-excel";
        } else if (fileType.equals(CJFileType.WORD)) {
            return "application/vnd.ms-word";
        } else if (fileType.equals(CJFileType.PDF)) {
            return "application/pdf";
        } else if (fileType.equals(CJFileType.STREAM)) {
            return "application/octet-stream";
        }

        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * For example, fileName report.pdf gives "Attachment;Filename=report.pdf;"; with no file name,
     * the stored disposition is returned.
     */
    public String getContentDisposition() {
        if (fileName != null) {
            return "Attachment;Filename=" + fileName + ";";
        }
        return contentDisposition;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public CJFileSourceType getFileSourceType() {
        return fileSourceType;
    }

    public void setFileSourceType(CJFileSourceType fileSourceType) {
        this.fileSourceType = fileSourceType;
    }

    /**
     * Returns the content, or null when fileObject is null, when the source type has no branch, or
     * when reading fails. Read failures are logged at SEVERE instead of being rethrown.
     */
    public byte[] getFileContent(String currentPath) throws IOException {
        if (fileObject != null) {
            if (fileSourceType == CJFileSourceType.FILE) {
                // Only the exact base "." is redirected to "./web". The path is joined with no
                // separator, so "." plus "/index.html" reads "./web/index.html", and the leading
                // slash is needed.
                if (currentPath.equals(".")) {
                    currentPath += "/web";
                }
                File input = new File(currentPath + fileObject.toString());
                try (FileInputStream in = new FileInputStream(input)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Copies in 4096-byte chunks until read returns -1, so a file of any length is
                    // read whole.
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    out.close();
                    return out.toByteArray();
                } catch (FileNotFoundException | UnsupportedEncodingException ex) {
                    Logger.getLogger(CJFile.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(CJFile.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if (fileSourceType == CJFileSourceType.RESOURCES && "true".equals(System.getProperty("DEBUG"))) {

                // in debug mode read the resource from the source tree instead of the build output
                String fname = getResource(fileObject.toString());

                File input = new File(fname);
                try (FileInputStream in = new FileInputStream(input)) {

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    out.close();
                    return out.toByteArray();
                } catch (FileNotFoundException | UnsupportedEncodingException ex) {
                    Logger.getLogger(CJFile.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(CJFile.class.getName()).log(Level.SEVERE, null, ex);
                }

            } else if (fileSourceType == CJFileSourceType.RESOURCES) {
                Class cls = this.getClass();
                // A name without a leading "/" resolves relative to this class's package. A
                // missing resource gives null, which becomes FileNotFoundException, so it is
                // logged and null is returned as for a missing file.
                try (InputStream in = cls.getResourceAsStream(fileObject.toString())) {
                    if (in == null) {
                        throw new FileNotFoundException(fileObject.toString());
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    out.close();
                    return out.toByteArray();
                } catch (FileNotFoundException | UnsupportedEncodingException ex) {
                    Logger.getLogger(CJFile.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(CJFile.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if (fileSourceType == CJFileSourceType.STREAM) {
                // Returns the stored array itself, not a copy; fileObject must be a byte[] or the
                // cast fails.
                return (byte[]) fileObject;
            }
        }

        return null;
    }

    // Maps a class-path resource to its location in the source tree ("build/..." -> "src/").
    private String getResource(String fileName) {
        if ("true".equals(System.getProperty("DEBUG"))) {
            // Example: the path /p/app/build/classes/x/a.html splits into "", p, app, build,
            // classes, x and a.html. Each plain segment is appended with a slash except the last,
            // and build becomes src/ and skips the next segment, giving /p/app/src/x/a.html.
            URL url = getClass().getResource(fileName);
            String path = url.getPath();

            String[] paths = path.split("/");

            path = "";
            for (int i = 0; i < paths.length; i++) {
                switch (paths[i]) {
                    case "build":
                        path += "src/";
                        i++;
                        break;
                    // A classes segment that does not directly follow build adds nothing and also
                    // skips the segment after it.
                    case "classes":
                        path += "";
                        i++;
                        break;
                    default:
                        path += paths[i];
                        if ((i + 1) < paths.length) {
                            path += "/";
                        }
                        break;
                }
            }
            // Only %20 is turned back into a space; any other percent escape in the URL path is
            // left as it is.
            path = path.replaceAll("%20", " ");

            return path;
        }
        return fileName;
    }
}
