/*
 * Runs one API call against a service class picked by routing attributes that earlier code has put
 * on the request (X-APP, X-APP-ROUTE, X-ACCOUNT, X-PARAM-PATH, X-API-PATH and an optional
 * X-LOCALE). processRequest creates the service, and process merges body, headers, path segments,
 * cookies and request parameters into one CJMessage, builds the argument list from the route's
 * parameters and invokes the operation by reflection. The service's session map is then copied
 * into the HTTP session. The login and logout URIs end in a redirect, while every other route goes
 * to responseData, which chooses the output format from the result's type. Reflection and I/O
 * failures are answered with a JSON 500.
 */
package th.co.lanravex.cde.handler.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import th.co.lanravex.cde.aaa.CAccount;
import th.co.lanravex.cde.collection.CJApplication;
import th.co.lanravex.cde.collection.CJFile;
import th.co.lanravex.cde.collection.CJMessage;
import th.co.lanravex.cde.collection.CJParameter;
import th.co.lanravex.cde.collection.CJRoute;
import th.co.lanravex.cde.collection.CJStream;
import th.co.lanravex.cde.collection.CJView;
import th.co.lanravex.cde.core.CServiceBase;
import th.co.lanravex.cde.util.CCastObjectType;
import th.co.lanravex.cde.web.listener.CDataContextFactory;
import th.co.lanravex.cde.web.listener.CServiceFactory;

public class CHTTPHandler {

    private static final long serialVersionUID = 8839710649882198811L;
    private static final Logger logger = Logger.getLogger(CHTTPHandler.class.getName());
    /**
     * Reason phrases keyed by status code, refilled at the start of every processRequest and read
     * only by response(); a code that is not listed (for example 502) gives a null "Message".
     */
    private Map<Integer, String> httpResponseCode;
    /**
     * Base path passed to CJFile.getFileContent; while it equals ".", responseData does not
     * forward FILE sources through the request dispatcher.
     */
    private String currentPath = ".";
    /**
     * Used only to obtain a request dispatcher when a FILE result is forwarded.
     */
    public ServletContext context;

    /**
     * Per-request state: set in processRequest and read later by responseData to render a CJView,
     * so one instance should serve one request at a time.
     */
    private Locale locale;

    private void setHttpResponseCode() {
        httpResponseCode = new HashMap<Integer, String>();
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

    /**
     * Resolves the locale and service, runs process, copies the service's session entries, then
     * either finishes a login or logout flow or writes the result; order matters because the
     * copied session entries must exist before the login branch renames the session.
     */
    public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        this.setHttpResponseCode();

        request.getContextPath();
        String requestUri = request.getRequestURI();

        boolean api_authen_check = false;
        boolean api_logout_check = false;

        // Matched against the full request URI with exact string equality, so the configured AAA
        // paths must include the context path as the client sends it.
        if (requestUri.equals(CDataContextFactory.getConfigAAA().getAuthenAPI())) {
            api_authen_check = true;
        }

        if (requestUri.equals(CDataContextFactory.getConfigAAA().getLogoutAPI())) {
            api_logout_check = true;
        }

        try {

            // Defaults to en-US; an X-LOCALE attribute, parsed as a BCP 47 tag, overrides it.
            this.locale = Locale.forLanguageTag("en-US");
            if (request.getAttribute("X-LOCALE") != null) {
                String x_locale = (String) request.getAttribute("X-LOCALE");
                this.locale = Locale.forLanguageTag(x_locale);
            }
            // These attributes are only read here, so the routing code in front of this handler
            // has to have set them.
            CJApplication _app = (CJApplication) request.getAttribute("X-APP");
            CJRoute _route = (CJRoute) request.getAttribute("X-APP-ROUTE");
            CAccount _account = (CAccount) request.getAttribute("X-ACCOUNT");

            List<String> _param_path = (List<String>) request.getAttribute("X-PARAM-PATH");
            String api_path = (String) request.getAttribute("X-API-PATH");

            // Loaded and initialised through the service factory's class loader; the class needs
            // an accessible no-argument constructor and must extend CServiceBase for the cast
            // below.
            Class serviceClass = Class.forName(_route.getService(), true, CServiceFactory.getClassLoader());
            logger.log(Level.INFO, "Service Base :: {0}", serviceClass.getSuperclass());
            CServiceBase objService = (CServiceBase) serviceClass.newInstance();

            objService.account = _account;
            // A fresh map for each call, so only the entries the service writes during this
            // request are copied into the HTTP session afterwards.
            objService.session = new HashMap<String, Object>();
            objService.locale = locale;

            Object obj = this.process(_app, api_path, _route, objService, _param_path, request);

            // getSession() creates a session if the client has none, so every handled request ends
            // up with one.
            HttpSession session = request.getSession();
            Iterator<String> keys = objService.session.keySet().iterator();

            while (keys.hasNext()) {
                String key = keys.next();
                session.setAttribute(key, objService.session.get(key));
            }
            // On the login URI any non-null result counts as success: the session id is renewed
            // (attributes are kept), the result is stored as X-TOKEN-ACCOUNT with the configured
            // inactivity timeout in seconds, and the client is redirected to the welcome page; a
            // null result sends the client back to the login form.
            if (api_authen_check) {
                if (obj != null) {
                    request.changeSessionId();
                    session.setAttribute("X-TOKEN-ACCOUNT", obj);
                    session.setMaxInactiveInterval(CDataContextFactory.getConfigAAA().getSessionTimeOut());
                    this.welcomepage(response);
                } else {
                    this.authenForm(response);
                }
            } else if (api_logout_check) {
                // Logout removes only the account token; the session and any other attributes
                // written by services stay.
                session.removeAttribute("X-TOKEN-ACCOUNT");
                this.authenForm(response);
            } else {
                this.responseData(_app, objService, objService.response, obj, _route, request, response);
            }

        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IOException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException ex) {
            // InvocationTargetException wraps any checked or unchecked exception thrown by the
            // service operation, so those failures also end as a JSON 500 reply here.
            ex.printStackTrace();
            logger.log(Level.WARNING, ex.getMessage());
            this.response(500, response);

        }
    }

    /**
     * Collects request data into one message, fills the service's fields, matches the route's
     * parameters to values and calls the operation named by the route; the return value is the
     * operation's result, or null for a void method.
     */
    private Object process(CJApplication app, String api_path, CJRoute route, CServiceBase objService, List<String> paramPaths, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IOException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        CJMessage requestMessage = new CJMessage();
        boolean checkStream = false;

        // If any route parameter is a CJStream, the body is kept as raw bytes and is not parsed.
        for (CJParameter pm : route.getParameters()) {
            if (pm.getType().equals(CJStream.class)) {
                checkStream = true;
                break;
            }
        }

        int len;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream streamParam = new ByteArrayOutputStream();

        byte[] byteParams = null;

        if (!checkStream) {
            StringBuilder dataBodyBuffer = new StringBuilder();
            while ((len = request.getInputStream().read(buffer)) > 0) {
                streamParam.write(buffer, 0, len);
            }
            // The body is decoded as UTF-8 and tried first as a CJMessage; only if parse returns
            // false is it read as URL-encoded form data, e.g. "a=1&b=x%20y&flag" gives a="1", b="x
            // y" and skips "flag" because it has no "=".
            dataBodyBuffer.append(streamParam.toString("UTF-8"));

            if (!dataBodyBuffer.toString().equals("")) {

                if (!requestMessage.parse(dataBodyBuffer.toString())) {

                    try {
                        String[] pairs = dataBodyBuffer.toString().split("&");

                        for (String pair : pairs) {
                            int idx = pair.indexOf("=");
                            if (idx < 0) {
                                continue;
                            }
                            requestMessage.addData(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                        }
                    } catch (Exception ex) {
                        // body is neither a parsable message nor form data; ignore it
                    }

                }
            }

        } else {
            // Raw bytes are handed to every CJStream parameter below; byteParams stays null when
            // the route has no such parameter.
            while ((len = request.getInputStream().read(buffer)) > 0) {
                streamParam.write(buffer, 0, len);
            }
            streamParam.close();
            byteParams = streamParam.toByteArray();
        }

        // Data enters the message in this order: body, headers, path segments, cookies, then query
        // or form parameters; how a repeated key is resolved depends on CJMessage.addData.
        Enumeration<?> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {

            String key = (String) headerNames.nextElement();
            String value = request.getHeader(key);
            try {
                // URLDecoder also turns "+" into a space, so a header such as "a+b" arrives as "a
                // b"; a malformed "%" sequence throws and the raw value is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException ex) {
                // not URL-encoded; the value is kept as sent
            }

                requestMessage.addData(key, value);
                System.out.println("Header : " + key);

        }

        List<CJParameter> pms = route.getParameters();

        int k = 0;
        // Path segments are paired with route parameters by position, e.g. segments ["42","abc"]
        // with parameters (id, name, body) give id="42" and name="abc"; extra segments are
        // dropped.
        for (String pvalue : paramPaths) {

                if (k >= pms.size()) {
                    break;
                }
                // Unlike headers and cookies, a malformed escape here is not caught, so it
                // propagates as IllegalArgumentException and processRequest answers 500.
                pvalue = URLDecoder.decode(pvalue, "UTF-8");
                requestMessage.addData(pms.get(k).getName(), pvalue);
                k++;    

        }

        // getCookies() returns null when the request carries no cookies.
        if (request.getCookies() != null) {

            for (Cookie cookie : request.getCookies()) {

                try {
                    requestMessage.addData(cookie.getName(), URLDecoder.decode(cookie.getValue(), "UTF-8"));
                } catch (IllegalArgumentException ex) {
                    requestMessage.addData(cookie.getName(), cookie.getValue());
                }

                    System.out.println("Cookies : " + cookie.getName());

            }
        }

        Enumeration<String> paramNames = request.getParameterNames();

        while (paramNames.hasMoreElements()) {

            String pname = paramNames.nextElement();
                // getParameter returns only the first value of a multi-valued parameter.
                String pvalue = request.getParameter(pname);

                requestMessage.addData(pname, pvalue);

                System.out.println("parameter : " + pname);

        }

        // These fields must be set before invoke so the operation can read the request message,
        // the route and the paths.
        objService.application = app;
        objService.request = requestMessage;
        objService.response = new CJMessage();
        objService.route = route;
        objService.apiPath = api_path;
        objService.currentPaht = CDataContextFactory.currentPath;

        // Both arrays follow the route's parameter order; the types are the declared ones, so
        // getMethod needs a public method with exactly these parameter types.
        Object[] paramValues = new Object[objService.route.getParameters().size()];
        Class[] paramTypes = new Class[objService.route.getParameters().size()];

        int index = 0;
        for (CJParameter p : objService.route.getParameters()) {

            if (p.getType().equals(CJStream.class)) {
                CJStream stm = new CJStream();
                stm.buffer = byteParams;
                paramTypes[index] = p.getType();
                paramValues[index] = stm;
            } else {

                Object value = null;

                // A declared generic type takes precedence over the raw type for the lookup; the
                // found value is then converted to the raw type by CCastObjectType.
                if (p.getGenericType() != null) {
                    value = objService.request.getValue(p.getGenericType(), p.getName());
                } else {
                    value = objService.request.getValue(p.getType(), p.getName());
                }

                paramTypes[index] = p.getType();
                if (value != null) {

                    value = CCastObjectType.CType(value, p.getType());
                    paramValues[index] = value;
                } else {
                    // A missing value stays null, which Method.invoke rejects with
                    // IllegalArgumentException for a primitive parameter type, leading to a 500
                    // reply.
                    paramValues[index] = value;
                }

            }

            index++;
        }

        // getMethod finds public methods only, inherited ones included; when no method matches,
        // NoSuchMethodException ends as a 500 reply.
        Method method = objService.getClass().getMethod(objService.route.getOperationFullName(), paramTypes);

        return method.invoke(objService, paramValues);
    }

    private void welcomepage(HttpServletResponse response) {

        try {
            // encodeRedirectURL may append the session id when the client does not use cookies; an
            // I/O failure is only logged, so no other reply is sent.
            response.sendRedirect(response.encodeRedirectURL(CDataContextFactory.getConfigAAA().getWelcomePage()));
        } catch (IOException ex) {
            Logger.getLogger(CHTTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void authenForm(HttpServletResponse response) {
        try {
            response.sendRedirect(response.encodeRedirectURL(CDataContextFactory.getConfigAAA().getAuthenForm()));
        } catch (IOException ex) {
            Logger.getLogger(CHTTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes a JSON error body holding the status code and its reason phrase; a 401 also carries
     * the login form path as redirectPage.
     */
    private void response(int statusCode, HttpServletResponse response) {

        String msg = httpResponseCode.get(statusCode);

        try (final PrintWriter out = response.getWriter()) {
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
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex.getMessage());
        }
    }

    /**
     * Chooses the output by the result's runtime type, in the order CJFile, CJStream, CJView, with
     * anything else wrapped in JSON.
     */
    private void responseData(CJApplication app, CServiceBase objService, CJMessage msg, Object obj, CJRoute route, HttpServletRequest request, HttpServletResponse response) {

        if (obj instanceof CJFile) {
            CJFile file = (CJFile) obj;
            // With currentPath at ".", a FILE source skips this forward and is read through
            // getFileContent in the last branch.
            if (file.getFileSourceType() == CJFile.CJFileSourceType.FILE && !".".equals(currentPath)) {

                try {
                    context.getRequestDispatcher(file.getFileObject().toString()).forward(request, response);
                } catch (ServletException | IOException ex) {
                    Logger.getLogger(CHTTPHandler.class.getName()).log(Level.SEVERE, null, ex);
                }

            } else if (file.getFileSourceType() == CJFile.CJFileSourceType.STRING) {

                // A STRING source is written as text with the file's own content type.
                response.setContentType(file.getContentType());
                response.setStatus(200);
                try (final PrintWriter writer = response.getWriter()) {
                    writer.write(file.getFileObject().toString());
                    writer.flush();
                    writer.close();
                } catch (IOException ex) {
                    logger.log(Level.WARNING, ex.getMessage());
                }

            } else {

                byte[] content = null;
                try {
                    content = file.getFileContent(currentPath);
                } catch (IOException ex) {
                    logger.log(Level.WARNING, ex.getMessage());
                }
                // Unreadable or missing content becomes a JSON 404 before any header is set.
                if (content == null) {
                    this.response(404, response);
                    return;
                }
                response.setContentType(file.getContentType());
                response.setHeader("Content-Disposition", file.getContentDisposition());
                response.setStatus(200);

                try (final OutputStream output = response.getOutputStream()) {
                    output.write(content);
                    output.flush();
                    output.close();
                } catch (IOException ex) {
                    logger.log(Level.WARNING, ex.getMessage());
                }
            }

        } else if (obj instanceof CJStream) {

            // A CJStream result is sent as raw bytes without a Content-Disposition header.
            response.setContentType("application/octet-stream");
            response.setStatus(200);

            try (final OutputStream output = response.getOutputStream()) {
                CJStream stm = (CJStream) obj;
                output.write(stm.buffer);
                output.flush();
                output.close();
            } catch (IOException ex) {
                logger.log(Level.WARNING, ex.getMessage());
            }
        } else if (obj instanceof CJView) {

            response.setContentType("text/html;charset=UTF-8");
            response.setStatus(200);

            CJView file = (CJView) obj;

            // Gives the view the service instance, whose fields were filled in process, before it
            // is rendered with the application's i18n data and the locale chosen in
            // processRequest.
            file.setServiceBase(objService);

            try (final OutputStream output = response.getOutputStream()) {
                output.write(file.getFileContent(app.getI18n(), this.locale));
                output.flush();
                output.close();
            } catch (IOException ex) {
                logger.log(Level.WARNING, ex.getMessage());
            }

        } else {

            // The result is stored under the route's return name in the service's own response
            // message, so anything the operation added to objService.response is sent with it.
            msg.addData(route.getReturnName(), obj);
            response.setContentType("application/json;charset=UTF-8");
            response.setStatus(200);

            try (final PrintWriter writer = response.getWriter()) {

                writer.write(msg.toJSON(route.getReturnName()));
            } catch (IOException ex) {
                Logger.getLogger(CHTTPHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
