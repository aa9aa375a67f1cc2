package th.co.lanravex.cde.handler.http;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import th.co.lanravex.cde.web.listener.CRequestWorker;

@MultipartConfig
@WebServlet(name = "CRequestServlet", urlPatterns = "/api/*", asyncSupported = true)
public class CRequestServlet extends HttpServlet {

    private static final long serialVersionUID = 4356419909737643100L;
    private static final Logger logger = Logger.getLogger(CRequestServlet.class.getName());

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // getMajorVersion() returns an int that is widened for the comparison, so a container at
        // major version 3 takes the inline branch, and one at version 4 or later takes the async
        // one.
        if (getServletContext().getMajorVersion() > 3.0) {
            CRequestWorker.add(request.startAsync());
        } else {

            try {
                // A new handler for each request, because CHTTPHandler keeps per-request state in
                // its fields.
                CHTTPHandler req = new CHTTPHandler();
                req.processRequest(request, response);
            } catch (ServletException | IOException ex) {
                logger.log(Level.WARNING, ex.getMessage(), ex);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }

    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Only GET and POST reach the handler; other HTTP methods get HttpServlet's default
        // handling.
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }


    @Override
    public String getServletInfo() {
        return "Short description";
    }

}
