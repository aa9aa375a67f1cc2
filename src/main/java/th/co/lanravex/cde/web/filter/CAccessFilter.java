package th.co.lanravex.cde.web.filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import th.co.lanravex.cde.aaa.CAccount;
import th.co.lanravex.cde.collection.CJApplication;
import th.co.lanravex.cde.collection.CJMessage;
import th.co.lanravex.cde.collection.CJRoute;
import th.co.lanravex.cde.web.listener.CDataContextFactory;
import th.co.lanravex.cde.web.listener.CServiceFactory;

@WebFilter(filterName = "CAccessFilter", urlPatterns = {"/api/*"}, asyncSupported = true)
public class CAccessFilter implements Filter {

    private static final boolean debug = false;
    // The filter configuration object we are associated with. If
    // this value is null, this filter instance is not currently
    // configured. 
    private FilterConfig filterConfig = null;
    // Maps each HTTP status code to the reason phrase sent in JSON error bodies. It is filled once
    // in the constructor and only read afterwards; response() gets a null message for any code
    // that is not listed.
    private Map<Integer, String> httpResponseCode = null;
    public static final Logger logger = Logger.getLogger(CAccessFilter.class.getName());

    public CAccessFilter() {
        setHttpResponseCode();
    }

    private void setHttpResponseCode() {
        httpResponseCode = new HashMap<>();
        httpResponseCode.put(100, "Continue");
        httpResponseCode.put(200, "OK");
        httpResponseCode.put(201, "Created");
        httpResponseCode.put(202, "Accepted");
        httpResponseCode.put(203, "Non-Authoritative Information");
        httpResponseCode.put(204, "No Content");
        httpResponseCode.put(205, "Reset Content");
        httpResponseCode.put(206, "Partial Content");
        httpResponseCode.put(300, "Multiple Choices");
        httpResponseCode.put(301, "Moved Permanently");
        httpResponseCode.put(302, "Found");
        httpResponseCode.put(303, "See Other");
        httpResponseCode.put(304, "Not Modified");
        httpResponseCode.put(305, "Use Proxy");
        httpResponseCode.put(307, "Temporary Redirect");
        httpResponseCode.put(400, "Bad Request");
        httpResponseCode.put(401, "Unauthorized");
        httpResponseCode.put(402, "Payment Required");
        httpResponseCode.put(403, "Access Denied");
        httpResponseCode.put(404, "Not Found");
        httpResponseCode.put(405, "Method Not Allowed");
        httpResponseCode.put(406, "Not Acceptable");
        httpResponseCode.put(409, "Conflict");
        httpResponseCode.put(410, "Gone");
        httpResponseCode.put(411, "Length Required");
        httpResponseCode.put(412, "Precondition Failed");
        httpResponseCode.put(413, "Request Entity Too Large");
        httpResponseCode.put(414, "Request-URI Too Long");
        httpResponseCode.put(415, "Unsupported Media Type");
        httpResponseCode.put(416, "Requested Range Not Satisfiable");
        httpResponseCode.put(417, "Expectation Failed");
        httpResponseCode.put(500, "Internal Server Error");
        httpResponseCode.put(501, "Not Implemented");
        httpResponseCode.put(503, "Service Unavailable");
    }

    private void doBeforeProcessing(ServletRequest request, ServletResponse response)
            throws IOException, ServletException {
    }

    private void doAfterProcessing(ServletRequest request, ServletResponse response)
            throws IOException, ServletException {
    }

    /**
     *
     * @param request The servlet request we are processing
     * @param response The servlet response we are creating
     * @param chain The filter chain we are processing
     *
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet error occurs
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain)
            throws IOException, ServletException {

        // Runs before routing; doAfterProcessing runs after the chain, even when the chain threw
        // one of the caught exceptions.
        doBeforeProcessing(request, response);

        Throwable problem = null;
        try {
            HttpServletRequest req = (HttpServletRequest) request;
            HttpServletResponse resp = (HttpServletResponse) response;
            // The servlet path is the mapped prefix, for example "/api". It is used both to spot
            // requests for the bare prefix and, in get_request_api, to find the segment that
            // precedes the application id.
            String api_path = req.getServletPath();
            String requestUri = req.getRequestURI();
            log("request uri : " + requestUri);
            // getSession() with no argument creates a session when none exists. A null account
            // below means nobody has logged in on this session.
            HttpSession session = req.getSession();
            CAccount _account = null;
            if (session != null) {
                _account = (CAccount) session.getAttribute("X-TOKEN-ACCOUNT");
            }

            boolean api_authen_check = false;
            boolean api_logout_check = false;
            if (requestUri.equals(CDataContextFactory.getConfigAAA().getAuthenAPI())) {
                api_authen_check = true;
            }

            if (requestUri.equals(CDataContextFactory.getConfigAAA().getLogoutAPI())) {
                api_logout_check = true;
            }

            // A request for the bare prefix is rewritten so that it routes to application "root".
            // For example, "/ctx/api" becomes "/ctx/api/root", which get_request_api turns into
            // app "root" and path "/main".
            if (requestUri.endsWith(api_path)) {
                requestUri = requestUri + "/root";
            } else if (requestUri.endsWith(api_path + "/")) {
                requestUri = requestUri + "root";
            } else if (requestUri.endsWith(api_path + "/upload")) {
                if (_account == null) {
                    response(401, resp);
                } else if (!uploadFile(req, resp)) {
                    response(400, resp);
                }
                return;
            }
            // The list always holds two strings, the application id and the sub-path. Either
            // string may be empty when the prefix segment is absent.
            List<String> out = get_request_api(requestUri, api_path);
            String appId = out.get(0);
            String pathRequest = out.get(1);
            // Holds the application, the matched route and the list of path parameters, or is null
            // when either the application or a matching route is missing, which yields 404.
            List<Object> app_x = get_request_app(appId, pathRequest);

            if (app_x != null) {
                CJApplication _app = (CJApplication) app_x.get(0);
                CJRoute _route = (CJRoute) app_x.get(1);
                List<String> _param_path = (List<String>) app_x.get(2);
                boolean checkprocess = false;
                // Access rules: a route that needs authentication requires a session account. A
                // resource code of "*" then admits any logged-in account; any other code must
                // appear in the account's resources. A failed check writes 401 or 403, and
                // checkprocess stays false, so the chain is not called.
                if (_route.isAuthentication()) {
                    if (_account != null) {
                        if (!_route.getResourceCode().equals("*")) {
                            for (String pmcode : _account.getResources()) {
                                if (pmcode != null && pmcode.equals(_route.getResourceCode())) {
                                    checkprocess = true;
                                    break;
                                }
                            }
                            if (!checkprocess) {
                                //access denied.
                                response(403, resp);
                            }
                        } else {
                            checkprocess = true;
                        }
                    } else {
                        response(401, resp);
                    }

                } else {
                    checkprocess = true;
                }
                // Only a route that needs no authentication can get here without a session
                // account. Such requests get a placeholder "guest" account, so downstream code
                // always finds a non-null X-ACCOUNT.
                if (checkprocess) {
                    //create guest account.
                    if (_account == null) {
                        _account = new CAccount();
                        _account.setCode("guest");
                        _account.setName("guest");
                        _account.setDataDomain("guest");
                    }
                    // Locale precedence is the X-LOCALE header, then the X-LOCALE cookie, then the
                    // configured default. When the header is present, cookies are not examined.
                    String x_locale = CDataContextFactory.getDefaultLocale();
                    if (req.getHeader("X-LOCALE") != null) {
                        x_locale = req.getHeader("X-LOCALE");
                    } else if (req.getCookies() != null) {
                        for (Cookie cookie : req.getCookies()) {
                            if (cookie.getName().equals("X-LOCALE")) {
                                x_locale = cookie.getValue();
                                break;
                            }
                        }

                    }
                    // Downstream servlets read the resolved request context from these attribute
                    // names, so renaming any of them breaks the consumers.
                    request.setAttribute("X-LOCALE", x_locale);
                    request.setAttribute("X-APP", _app);
                    request.setAttribute("X-APP-ROUTE", _route);
                    request.setAttribute("X-ACCOUNT", _account);
                    request.setAttribute("X-PARAM-PATH", _param_path);
                    request.setAttribute("X-API-PATH", api_path);
                    chain.doFilter(request, response);
                }

            } else {
                response(404, resp);
            }
        } catch (IOException | ServletException t) {
            // If an exception is thrown somewhere down the filter chain,
            // we still want to execute our after processing, and then
            // rethrow the problem after that.
            problem = t;
        }

        // Placed outside the try so that it also runs after a caught IOException or
        // ServletException from the chain.
        doAfterProcessing(request, response);

        // If there was a problem, we want to rethrow it if it is
        // a known type, otherwise send it as an error page.
        if (problem != null) {
            // Caught exceptions are rethrown with their original type only after after-processing
            // has run.
            if (problem instanceof ServletException) {
                throw (ServletException) problem;
            }
            if (problem instanceof IOException) {
                throw (IOException) problem;
            }
            sendProcessingError(problem, response);
        }
    }

    /**
     * Return the filter configuration object for this filter.
     */
    public FilterConfig getFilterConfig() {
        return (this.filterConfig);
    }

    /**
     * Set the filter configuration object for this filter.
     *
     * @param filterConfig The filter configuration object
     */
    public void setFilterConfig(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    /**
     * Destroy method for this filter
     */
    public void destroy() {
    }

    /**
     * Init method for this filter
     */
    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    /**
     * Return a String representation of this object.
     */
    @Override
    public String toString() {
        if (filterConfig == null) {
            return ("CAccessFilter()");
        }
        StringBuilder sb = new StringBuilder("CAccessFilter(");
        sb.append(filterConfig);
        sb.append(")");
        return (sb.toString());
    }

    // Writes an HTML error page containing the stack trace, or streams the raw trace when the
    // rendered text is empty. Any exception while writing is swallowed, so this method never
    // throws.
    private void sendProcessingError(Throwable t, ServletResponse response) {
        String stackTrace = getStackTrace(t);

        if (stackTrace != null && !stackTrace.equals("")) {
            try {
                response.setContentType("text/html");
                try (PrintStream ps = new PrintStream(response.getOutputStream())) {
                    try (PrintWriter pw = new PrintWriter(ps)) {
                        pw.print("<html>\n<head>\n<title>Error</title>\n</head>\n<body>\n"); //NOI18N
                        pw.print("<h1>The resource did not process correctly</h1>\n<pre>\n");
                        pw.print(stackTrace);
                        pw.print("</pre></body>\n</html>"); //NOI18N
                    }
                }
                response.getOutputStream().close();
            } catch (Exception ex) {
            }
        } else {
            try {

                try (PrintStream ps = new PrintStream(response.getOutputStream())) {
                    t.printStackTrace(ps);
                }
                response.getOutputStream().close();
            } catch (Exception ex) {
            }
        }
    }

    // Renders printStackTrace output into a String. It returns null only when the rendering itself
    // throws.
    public static String getStackTrace(Throwable t) {
        String stackTrace = null;
        try {
            StringWriter sw = new StringWriter();
            try (PrintWriter pw = new PrintWriter(sw)) {
                t.printStackTrace(pw);
            }
            sw.close();
            stackTrace = sw.getBuffer().toString();

        } catch (Exception ex) {
        }
        return stackTrace;
    }

    // Delegates to the servlet context log, so filterConfig must already have been set by init or
    // setFilterConfig.
    public void log(String msg) {
        filterConfig.getServletContext().log(msg);
    }

    // Splits the URI on "/" and finds the segment equal to the prefix with its slashes removed.
    // The next segment is the app id, and every later segment is joined back into the sub-path.
    // For example, "/ctx/api/shop/items/7" with "/api" gives app "shop" and path "/items/7". With
    // an app id but no remaining segments, the path defaults to "/main".
    private List<String> get_request_api(String requestUri, String api_path) {
        List<String> out = new ArrayList<>();
        String[] paths = requestUri.split("/");
        boolean checkapi = false;
        String appId = "";
        String pathRequest = "";
        api_path = api_path.replace("/", "");

        for (int i = 0; i < paths.length; i++) {
            if (paths[i].equals(api_path)) {
                checkapi = true;
                if ((i + 1) < paths.length) {
                    appId = paths[i + 1];
                }
                // Skips the app id segment so that it is not also appended to the sub-path.
                i++;
            } else {
                if (checkapi) {
                    pathRequest = pathRequest + "/" + paths[i];
                }
            }
        }

        if (pathRequest.equals("") && !appId.equals("")) {
            pathRequest = "/main";
        }

        out.add(appId);
        out.add(pathRequest);

        return out;
    }

    /*Find Application*/
    private List<Object> get_request_app(String appId, String pathRequest) {
        CJApplication app = CServiceFactory.getApplication(appId);
        if (app != null) {
            CJRoute route = null;
            List<String> param_path = new ArrayList<>();
            for (CJRoute r : app.getRouteTables()) {
                Pattern pget = Pattern.compile(r.getUriGet());
                Pattern ppost = Pattern.compile(r.getUriPost());
                Matcher m_get = pget.matcher(pathRequest);
                Matcher m_post = ppost.matcher(pathRequest);
                // On a GET-pattern match, the POST pattern minus its first and last characters is
                // removed from the path, and the segments left over become path parameters. For
                // example, uriPost "^/items$" gives "/items"; the path "/items/7" leaves "/7",
                // which splits to ["", "7"] and yields the parameter "7". uriPost must be at least
                // two characters long, and the stripped text is used as a regex by replaceFirst.
                if (m_get.find()) {
                    String postUri = r.getUriPost();
                    postUri = postUri.substring(1, postUri.length() - 1);
                    String sparam = pathRequest.replaceFirst(postUri, "");
                    String[] sparams = sparam.split("/");
                    // Index 0 is the empty string before the leading slash, so collection starts
                    // at 1.
                    if (sparams.length > 1) {
                        //for get param in api
                        for (int i = 1; i < sparams.length; i++) {
                            param_path.add(sparams[i]);
                        }
                    }

                    route = r;
                    List<Object> out = new ArrayList<>();
                    out.add(app);
                    out.add(r);
                    out.add(param_path);
                    return out;
                } else if (m_post.find()) {
                    route = r;
                    List<Object> out = new ArrayList<>();
                    out.add(app);
                    out.add(r);
                    out.add(param_path);
                    return out;
                }
            }

        }
        return null;
    }

    // Redirects to the configured welcome page; an IOException is logged rather than thrown.
    private void welcomepage(HttpServletResponse response) {
        try {
            response.sendRedirect(response.encodeRedirectURL(CDataContextFactory.getConfigAAA().getWelcomePage()));

        } catch (IOException ex) {
            Logger.getLogger(CAccessFilter.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Redirects to the configured login form; an IOException is logged rather than thrown.
    private void authenForm(HttpServletResponse response) {

        try {

            response.sendRedirect(response.encodeRedirectURL(CDataContextFactory.getConfigAAA().getAuthenForm()));
        } catch (IOException ex) {
            Logger.getLogger(CAccessFilter.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Writes a JSON body holding the status code and its reason phrase. For 401 it adds the login
    // form location under redirectPage so that the client can navigate there. The writer is closed
    // afterwards, which commits the response.
    private void response(int statusCode, HttpServletResponse response) {
        String msg = httpResponseCode.get(statusCode);

        try {
            try (PrintWriter out = response.getWriter()) {
                response.setContentType("application/json;charset=UTF-8");
                response.setStatus(statusCode);

                CJMessage respmsg = new CJMessage();
                respmsg.addData("status", statusCode);
                respmsg.addData("Message", msg);
                if (statusCode == 401) {
                    respmsg.addData("redirectPage", CDataContextFactory.getConfigAAA().getAuthenForm());
                }
                out.write(respmsg.toJSON("status"));
                out.close();
            }
        } catch (IOException ex) {
            log(ex.getMessage());
        }
    }

    // Pulls the filename value from the content-disposition header. For example, form-data;
    // name="f"; filename="a.txt" gives a.txt. It returns null when no filename parameter exists,
    // which marks a plain form field.
    private String getFilename(Part part) {
        for (String cd : part.getHeader("content-disposition").split(";")) {
            if (cd.trim().startsWith("filename")) {
                return cd.substring(cd.indexOf('=') + 1).trim()
                        .replace("\"", "");
            }
        }
        return null;
    }

    // Supports two modes. With a "file" parameter, the raw request body is streamed to a file
    // inside the requested folder under ./uploads. Without it, each multipart part that carries a
    // filename is written directly into ./uploads. It returns false on I/O or servlet errors, and
    // the caller then sends 400.
    private boolean uploadFile(HttpServletRequest request, HttpServletResponse response) {

        try {
            if (request.getParameter("file") != null) {

                File changdaoFile = new File(request.getParameter("file"));
                String folder = request.getParameter("folder");
                // the folder is taken inside ./uploads and may not lead out of it
                File uploads = new File("./uploads").getCanonicalFile();
                File fileout = new File(uploads, folder).getCanonicalFile();
                if (!fileout.toPath().startsWith(uploads.toPath())) {
                    return false;
                }
                folder = fileout.getPath();
                // Creates the target folder and any missing parents; the result is ignored because
                // a failure will surface when the FileOutputStream opens.
                fileout.mkdirs();
                // getName keeps only the last path segment of the "file" parameter, so that value
                // cannot choose the directory.
                fileout = new File(folder, changdaoFile.getName());
                try (OutputStream fout = new FileOutputStream(fileout)) {

                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; the body is copied
                    // 1024 bytes at a time.
                    while ((len = request.getInputStream().read(buf)) > 0) {
                        fout.write(buf, 0, len);
                    }
                }
                request.getInputStream().close();

                response.setContentType("text/html;charset=UTF-8");
                response.setStatus(200);
                try (PrintWriter out = response.getWriter()) {
                    out.write("{\"success\":true}");
                }
                return true;
            } else {
                String filename = "";
                for (Part part : request.getParts()) {
                    filename = getFilename(part);
                    if (filename == null || filename.isEmpty()) {
                        continue; // Not a FILE.
                    }
                    // keep only the last path segment, whether separated by '/' or '\'
                    filename = filename.substring(filename.lastIndexOf('/') + 1);
                    filename = filename.substring(filename.lastIndexOf('\\') + 1);
                    InputStream filecontent = part.getInputStream();
                    try (filecontent) {
                        // Paths are relative to the server process's working directory, and this
                        // branch does not create ./uploads, so that directory must already exist.
                        File fileout = new File("./uploads/" + filename);
                        try (OutputStream fout = new FileOutputStream(fileout)) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = filecontent.read(buf)) > 0) {
                                fout.write(buf, 0, len);
                            }
                        }
                    }

                }
                response.setContentType("text/html;charset=UTF-8");
                response.setStatus(200);
                try (PrintWriter out = response.getWriter()) {
                    // The reported filename is whatever value the loop left in filename, taken
                    // from the last part it examined.
                    out.write("{\"success\":true,\"filename\":\"" + filename + "\"}");
                }
                return true;
            }
        } catch (IOException | ServletException ex) {
            return false;
        }

    }
}
