/*
 * Runs queued asynchronous servlet requests on one background thread. Callers pass an AsyncContext
 * to add, and the thread started in contextInitialized takes contexts off the shared queue in
 * arrival order and handles each with a new CHTTPHandler. Stopping the context interrupts that
 * thread.
 */
package th.co.lanravex.cde.web.listener;

import java.io.IOException;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import th.co.lanravex.cde.handler.http.CHTTPHandler;

@WebListener
public class CRequestWorker implements ServletContextListener {

    /**
     * Static, so add can be called from any servlet without a reference to this listener.
     */
    private static final BlockingQueue queue = new LinkedBlockingQueue<>();
    private volatile Thread thread;

    private static final Logger logger = Logger.getLogger(CRequestWorker.class.getName());

    public static void add(AsyncContext c) {
        queue.add(c);
    }

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        // Sets the default time zone for the whole JVM, so any date handled in the process without
        // an explicit zone uses Bangkok time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // runs until the worker thread is interrupted on context shutdown
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        AsyncContext context;
                        // poll does not wait. On an empty queue it returns null, the inner loop
                        // ends, and the outer loop checks the interrupt flag again.
                        while ((context = (AsyncContext) queue.poll()) != null) {
                            try {
                                CHTTPHandler req = new CHTTPHandler();
                                req.processRequest((HttpServletRequest) context.getRequest(), (HttpServletResponse) context.getResponse());
                            } catch (ServletException ex) {
                                logger.log(Level.WARNING, ex.getMessage(), ex);
                            } catch (IOException ex) {
                                logger.log(Level.WARNING, ex.getMessage(), ex);
                            } finally {
                                // complete runs even when handling throws, so the async request is
                                // always finished.
                                context.complete();
                            }
                        }
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, ex.getMessage(), ex);
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {

        thread.interrupt();
    }

}
