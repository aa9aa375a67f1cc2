/*
 * Sets up static, application-wide resources when the web application starts: a Mustache template
 * factory rooted at the deployment's resources folder, authentication settings merged from every
 * manifest.server.json on the classpath, and a cache of JPA entity manager factories that
 * getDataContext fills on first use of each name. The static getters depend on contextInitialized
 * having run first. When the application stops, every cached factory is closed.
 */
package th.co.lanravex.cde.web.listener;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;

import th.co.lanravex.cde.collection.CJAAA;
import th.co.lanravex.cde.collection.CJMessage;
import th.co.lanravex.cde.data.CDataContext;

@WebListener
public class CDataContextFactory implements ServletContextListener {

    /**
     * Keyed by the lower-cased persistence unit name. Entries are added only by getDataContext and
     * are closed in contextDestroyed.
     */
    private static HashMap<String, EntityManagerFactory> emfactory;
    private static MustacheFactory mustacheFactory;
    private static CJAAA aaaConfig;

    public static final Logger logger = Logger.getLogger(CDataContextFactory.class.getName());
    public static String currentPath;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // getRealPath returns null when the container cannot map the path to a folder on disk. "."
        // then makes the template folder relative to the process's working directory.
        String currentPath = sce.getServletContext().getRealPath("");
        if (currentPath == null) {
            currentPath = ".";
        }
        CDataContextFactory.currentPath = currentPath;

        mustacheFactory = new DefaultMustacheFactory(new File(currentPath + "/resources"));
        emfactory = new HashMap<>();
        aaaConfig = new CJAAA();

        ClassLoader myCL = Thread.currentThread().getContextClassLoader();
        Reflections reflections = new Reflections(new ResourcesScanner());
        Set<String> configs = reflections.getResources(Pattern.compile("manifest\\.server\\.json"));
        Iterator<String> cc = configs.iterator();
        // Each manifest with an "aaa" section overwrites all five settings. With several
        // manifests, the one iterated last wins, even for settings it leaves null.
        while (cc.hasNext()) {
            String cfg = cc.next();
            try (InputStream iss = myCL.getResourceAsStream(cfg)) {
                CJMessage config = getConfig(iss);
                CJAAA aaa = (CJAAA) config.getValue(CJAAA.class, "aaa");
                if (aaa != null) {
                    aaaConfig.setAuthenAPI(aaa.getAuthenAPI());
                    aaaConfig.setAuthenForm(aaa.getAuthenForm());
                    aaaConfig.setWelcomePage(aaa.getWelcomePage());
                    aaaConfig.setSessionTimeOut(aaa.getSessionTimeOut());
                    aaaConfig.setLogoutAPI(aaa.getLogoutAPI());
                }
            } catch (IOException ex) {
                Logger.getLogger(CDataContextFactory.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        Iterator<String> cc = emfactory.keySet().iterator();
        while (cc.hasNext()) {
            String cfg = cc.next();
            emfactory.get(cfg).close();
        }
    }

    /**
     * The method is synchronized because the cache is a plain HashMap filled by check-then-put, so
     * two threads cannot both create a factory for the same name. Names are lower-cased, so
     * "Sales" and "sales" share one factory. On failure the context carries the error text as its
     * last message and no entity manager. A factory that fails to build is not cached, so the next
     * call tries again.
     */
    public static synchronized CDataContext getDataContext(String contextName) {
        CDataContext dbcon = new CDataContext();
        dbcon.setContextName(contextName.toLowerCase());
        if (emfactory.containsKey(contextName.toLowerCase())) {
            EntityManager em;
            try {
                EntityManagerFactory f = emfactory.get(contextName.toLowerCase());
                em = f.createEntityManager();
                dbcon.setEntityManager(em);
            } catch (Exception ex) {
                dbcon.setLastMessage(ex.getMessage());
                logger.log(Level.WARNING, ex.getMessage(), ex);
            }
        } else {
            try {
                EntityManagerFactory fac = Persistence.createEntityManagerFactory(contextName.toLowerCase());
                emfactory.put(contextName.toLowerCase(), fac);
                EntityManager em = fac.createEntityManager();
                dbcon.setEntityManager(em);
            } catch (Exception ex) {
                dbcon.setLastMessage(ex.getMessage());
                logger.log(Level.WARNING, ex.getMessage(), ex);
            }
        }
        return dbcon;
    }

    /**
     * Reads the whole stream into memory, decodes it as UTF-8 and parses it as JSON. A parse
     * failure becomes an IOException, so the caller handles it like a read error.
     */
    private CJMessage getConfig(InputStream iss) throws IOException {
        StringBuilder buffer = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int n;
        byte[] b = new byte[4096];
        while ((n = iss.read(b)) != -1) {
            bytes.write(b, 0, n);
        }
        buffer.append(bytes.toString("UTF-8"));
        String cfg = buffer.toString();
        CJMessage config = new CJMessage();
        if (!config.parse(cfg)) {
            throw new IOException("manifest is not valid JSON");
        }
        return config;
    }

    /**
     * Template names resolve against the resources folder given to the factory at startup. Before
     * contextInitialized the factory is null and this throws NullPointerException.
     */
    public static Mustache getTemplate(String name) {
        return mustacheFactory.compile(name);
    }

    public static CJAAA getConfigAAA() {
        return aaaConfig;
    }
    
    public static String getDefaultLocale(){
        return "th-TH";
    }
}
