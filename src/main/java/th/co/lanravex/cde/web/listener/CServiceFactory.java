/*
 * Builds the application registry at startup. Jars under the deployment's apps folder are first
 * put on a chain of class loaders. Then each manifest.app.json resource is parsed into an
 * application, and the packages it names are scanned for service and widget classes. Annotated
 * service interfaces become route entries (URI patterns plus operation details) and annotated
 * widgets become widget entries, both stored on the application that getApplication returns by id.
 * The registry and class loader are static, so lookups depend on contextInitialized having run.
 */
package th.co.lanravex.cde.web.listener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;
import org.reflections.scanners.SubTypesScanner;

import th.co.lanravex.cde.annotation.CIOperation;
import th.co.lanravex.cde.annotation.CIParam;
import th.co.lanravex.cde.annotation.CIService;
import th.co.lanravex.cde.annotation.CIWidget;
import th.co.lanravex.cde.collection.CJApplication;
import th.co.lanravex.cde.collection.CJMessage;
import th.co.lanravex.cde.collection.CJParameter;
import th.co.lanravex.cde.collection.CJRoute;
import th.co.lanravex.cde.collection.CJWidget;
import th.co.lanravex.cde.core.CServiceBase;
import th.co.lanravex.cde.core.CWidget;
import th.co.lanravex.cde.license.ChangdaoLicense;

@WebListener
public class CServiceFactory implements ServletContextListener {

    public static final Logger logger = Logger.getLogger(CServiceFactory.class.getName());

    /**
     * Keyed by application id. When two manifests share an id, only the first one processed is
     * kept.
     */
    private static HashMap<String, CJApplication> applicationList;
    // the class loader that sees the jars under apps/, kept for loading services and widgets
    private static ClassLoader classLoader;

    @Override
    public void contextInitialized(ServletContextEvent sce) {

        logger.info(ChangdaoLicense.generate());
        applicationList = new HashMap<>();
        String currentPath = sce.getServletContext().getRealPath("");
        if (currentPath == null) {
            currentPath = ".";
        }
        // loadApp must run first because it replaces the thread's context class loader. The loader
        // captured next, and every manifest read through it, then also covers the jars under apps.
        loadApp(currentPath);
        ClassLoader myCL = Thread.currentThread().getContextClassLoader();
        classLoader = myCL;
        Reflections reflections = new Reflections(new ResourcesScanner());

        Set<String> properties = reflections.getResources(Pattern.compile("manifest\\.app\\.json"));
        Iterator<String> i = properties.iterator();
        while (i.hasNext()) {
            String cfg = i.next();
            try (InputStream iss = myCL.getResourceAsStream(cfg)) {
                CJMessage config = getConfig(iss);
                CJApplication app = (CJApplication) config.getValue(CJApplication.class, "");
                //add config to CJApplication
                app.setConfigs(config);
                logger.log(Level.INFO, "{0}::{1}", new Object[]{app.getId(), app.getPackages()});
                logger.log(Level.INFO, "{0}::{1}", new Object[]{app.getId(), app.getWidget()});
                if (!applicationList.containsKey(app.getId())) {
                    applicationList.put(app.getId(), app);
                    Reflections app_ref
                            = new Reflections(app.getPackages(),
                                    new SubTypesScanner());
                    Set<Class<? extends CServiceBase>> app_modules = app_ref.getSubTypesOf(CServiceBase.class);
                    Iterator<Class<? extends CServiceBase>> app_services = app_modules.iterator();
                    while (app_services.hasNext()) {
                        Class<?> service = app_services.next();
                        // Only classes one or two levels below CServiceBase are registered. Deeper
                        // subclasses found by the scan are skipped.
                        if (service.getSuperclass().equals(CServiceBase.class)) {
                            addService(app, service);
                        } else if (service.getSuperclass().getSuperclass() != null) {
                            if (service.getSuperclass().getSuperclass().equals(CServiceBase.class)) {
                                addService(app, service);
                            }
                        }
                    }
                    // scan widget
                    Reflections widget_ref
                            = new Reflections(app.getWidget(),
                                    new SubTypesScanner());
                    Set<Class<? extends CWidget>> widget_modules = widget_ref.getSubTypesOf(CWidget.class);
                    Iterator<Class<? extends CWidget>> widget_services = widget_modules.iterator();
                    while (widget_services.hasNext()) {
                        Class<?> widget = widget_services.next();
                        // Widgets follow the same rule: only classes one or two levels below
                        // CWidget are added.
                        if (widget.getSuperclass().equals(CWidget.class)) {
                            addWidget(app, widget);
                        } else if (widget.getSuperclass().getSuperclass() != null) {
                            if (widget.getSuperclass().getSuperclass().equals(CWidget.class)) {
                                addWidget(app, widget);
                            }
                        }
                    }

                } else {
                    logger.log(Level.INFO, "application Id : {0} is duplicate", app.getId());
                }

            } catch (Exception ex) {
                logger.log(Level.WARNING, cfg + ": " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // After this, getApplication throws NullPointerException until the context is initialized
        // again.
        applicationList = null;
    }

    /**
     * Returns null for an id that no manifest registered.
     */
    public static CJApplication getApplication(String applicationId) {
        if (applicationList.containsKey(applicationId)) {
            return applicationList.get(applicationId);
        } else {
            return null;
        }
    }

    /**
     * Returns the context class loader captured after loadApp, so it reaches the apps jars. It is
     * null before startup.
     */
    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Reads the whole manifest into memory as UTF-8 and parses it. Invalid JSON becomes an
     * IOException, which contextInitialized catches and logs for that manifest alone.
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

    private void loadApp(String currentPath) {

        try {
            Map<String, List<URL>> packages = loadPackages(new File(currentPath + "/apps"), new HashMap<String, List<URL>>(), 0, "");
            Iterator it_packages = packages.entrySet().iterator();
            while (it_packages.hasNext()) {
                // Each package gets a URLClassLoader over its jars whose parent is the current
                // context loader, and it then becomes the context loader itself. The loaders
                // therefore form one chain, and the last one created reaches every package's jars
                // through its parents. Packages are taken in HashMap iteration order.
                ClassLoader currentThreadClassLoader = Thread.currentThread().getContextClassLoader();
                Map.Entry m_packages = (Map.Entry) it_packages.next();
                List<URL> package_libs = (List<URL>) m_packages.getValue();
                URLClassLoader urlClassLoader = new URLClassLoader(package_libs.toArray(new URL[0]), currentThreadClassLoader);
                Thread.currentThread().setContextClassLoader(urlClassLoader);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Collects jar URLs per package, where a package is each entry directly under apps. Level 0 is
     * apps itself and level 1 a package folder; below that, only folders named lib in any case are
     * entered. Example: apps/sales/lib/a.jar and apps/sales/b.jar both land in the "sales" list,
     * while apps/sales/other/c.jar is never visited. A missing apps folder yields an empty map.
     */
    private Map<String, List<URL>> loadPackages(File fs, Map<String, List<URL>> packages, int level, String PackageName) throws IOException {
        logger.log(Level.INFO, "{0}>>{1}>>{2}", new Object[]{PackageName, level, fs.getName()});
        if (fs.isDirectory() && fs.listFiles() != null) {
            if (fs.getName().toLowerCase().equals("lib") || level == 0 || level == 1) {
                for (File f : fs.listFiles()) {
                    int nlevel = level + 1;
                    if (level == 0) {
                        // A list is created for every top-level entry, even a plain file. A jar
                        // placed directly under apps therefore forms a package of its own, named
                        // after the file.
                        packages.put(f.getName(), new ArrayList<URL>());
                        loadPackages(f, packages, nlevel, f.getName());
                    } else {
                        loadPackages(f, packages, nlevel, PackageName);
                    }
                }
            }
        } else {
            if (fs.getName().toLowerCase().endsWith(".jar")) {
                // The canonical path resolves symbolic links and ".." segments before the file URL
                // is built.
                String cdir = fs.getCanonicalPath();
                URL codeDir = new File(cdir).toURI().toURL();
                // The list always exists here, because level 0 created it before recursing into
                // that package.
                packages.get(PackageName).add(codeDir);
            }
        }
        return packages;
    }

    /**
     * Classes without CIWidget are ignored, and the app's widget list is created on first use.
     */
    protected CJApplication addWidget(CJApplication app, Class aWidget) {

        CIWidget widgetAttribute = (CIWidget) aWidget.getAnnotation(CIWidget.class);
        if (widgetAttribute != null) {
            
                CJWidget widget = new CJWidget();
                widget.setAppId(app.getId());
                // An empty annotation Name falls back to the class's simple name.
                widget.setWidgetName(widgetAttribute.Name().equals("") ? aWidget.getSimpleName() : widgetAttribute.Name());
                widget.setWidgetFullName(aWidget.getName());
                widget.setWidgetDescription(widgetAttribute.Description());
                
            if (app.getWidgetList() == null) {
                app.setWidgetList(new ArrayList<CJWidget>());
            }
            logger.log(Level.INFO, "Changdao Engine Widget : {0}", widget.getWidgetName());
            app.getWidgetList().add(widget);
           
            
        }
        return app;
    }

    /**
     * Adds one route for each CIOperation method declared on each CIService-annotated interface
     * that the class itself implements. getInterfaces does not return interfaces inherited through
     * superclasses.
     */
    protected CJApplication addService(CJApplication app, Class aService) {
        CJRoute route;
        Class[] ServiceInterfaces = aService.getInterfaces();

        if (ServiceInterfaces.length > 0) {

            for (Class ServiceInterface : ServiceInterfaces) {
                CIService ServiceAttribute = (CIService) ServiceInterface.getAnnotation(CIService.class);
                if (ServiceAttribute != null) {

                    Method[] ServiceMethods = ServiceInterface.getDeclaredMethods();

                    for (Method ServiceMethod : ServiceMethods) {
                        CIOperation MethodAttribute = (CIOperation) ServiceMethod.getAnnotation(CIOperation.class);
                        if (MethodAttribute != null) {
                            List<CJParameter> params = getParameter(ServiceMethod);
                            // Construct service URI regex
                            String get_uri_reg = ServiceAttribute.Uri() + MethodAttribute.Uri();
                            String post_uri_reg = ServiceAttribute.Uri() + MethodAttribute.Uri();
                            for (CJParameter p : params) {
                                get_uri_reg = get_uri_reg + "/(\\w+)";
                            }
                            get_uri_reg = "^" + get_uri_reg + "$";
                            post_uri_reg = "^" + post_uri_reg + "$";

                            route = new CJRoute();

                            route.setAppId(app.getId());

                            route.setServicePath(ServiceAttribute.Uri());
                            route.setMethodPaht(MethodAttribute.Uri());
                            route.setService(aService.getName());
                            route.setServiceIcon(ServiceAttribute.Icon());
                            route.setServiceName(ServiceAttribute.Name().equals("") ? aService.getSimpleName() : ServiceAttribute.Name());
                            route.setServiceFullName(aService.getName());
                            route.setServiceDescription(ServiceAttribute.Description());
                            
                            route.setOperationName(MethodAttribute.Name().equals("") ? ServiceMethod.getName() : MethodAttribute.Name());
                            route.setOperationFullName(ServiceMethod.getName());
                            route.setOperationDescription(MethodAttribute.Description());
                            route.setParameters(params);
                            route.setReturnName(MethodAttribute.ReturnName().equals("") ? ServiceMethod.getName() : MethodAttribute.ReturnName());
                            route.setReturnType(ServiceMethod.getReturnType());

                            // The full URI adds the app id in front, so app "shop" gives
                            // "/shop/order/find".
                            route.setUri("/" + app.getId() + ServiceAttribute.Uri() + MethodAttribute.Uri());

                            route.setUriGet(get_uri_reg);
                            route.setUriPost(post_uri_reg);
                            route.setAuthentication(MethodAttribute.Authentication());
                            // When the annotation leaves ResourceCode empty, the full URI above is
                            // used in its place.
                            route.setResourceCode(MethodAttribute.ResourceCode().equals("") ? route.getUri() : MethodAttribute.ResourceCode());
                            route.setOnSiteMap(MethodAttribute.OnSiteMap());

                            logger.log(Level.INFO, "Changdao Engine Service Uri : {0}", route.getUri());
                            if (app.getRouteTables() == null) {
                                app.setRouteTables(new ArrayList<CJRoute>());
                            }
                            //add to app for each route
                            app.getRouteTables().add(route);
                            // extra "/main" route for the application's main url
                            String mainUrl = "/" + app.getId() + app.getMainUrl();
                            // When this operation's URI equals the app's main URL, a second route
                            // for the same service method is added, with URI "/<appId>/main" and
                            // POST pattern ^/main$. Example: mainUrl "/order/find" in app "shop"
                            // matches "/shop/order/find". Unlike the first route, it keeps
                            // ResourceCode exactly as annotated, with no URI fallback, and sets no
                            // icon or on-site-map flag.
                            if (mainUrl.equals(route.getUri())) {
                                CJRoute main_route = new CJRoute();
                                main_route.setAppId(app.getId());
                                main_route.setServicePath("/main");
                                main_route.setMethodPaht("");
                                main_route.setService(aService.getName());
                                main_route.setServiceName(ServiceAttribute.Name().equals("") ? aService.getSimpleName() : ServiceAttribute.Name());
                                main_route.setServiceFullName(aService.getName());
                                main_route.setServiceDescription(ServiceAttribute.Description());

                                main_route.setOperationName(MethodAttribute.Name().equals("") ? ServiceMethod.getName() : MethodAttribute.Name());
                                main_route.setOperationFullName(ServiceMethod.getName());
                                main_route.setOperationDescription(MethodAttribute.Description());
                                main_route.setParameters(params);
                                main_route.setReturnName(MethodAttribute.ReturnName().equals("") ? ServiceMethod.getName() : MethodAttribute.ReturnName());
                                main_route.setReturnType(ServiceMethod.getReturnType());

                                
                                main_route.setAuthentication(MethodAttribute.Authentication());
                                main_route.setResourceCode(MethodAttribute.ResourceCode());
                                main_route.setUri("/" + app.getId() + "/main");
                                main_route.setUriGet("^" + "xxxxmainxxxx" + "$");
                                main_route.setUriPost("^" + "/main" + "$");

                                app.getRouteTables().add(main_route);
                            }
                        }

                    }

                }
            }
        }
        return app;
    }

    /**
     * Builds the parameter list in declaration order from CIParam annotations only, so it can be
     * shorter than the method's parameter count. Any other annotation fails the cast to CIParam
     * and is dropped by the empty catch.
     */
    protected List<CJParameter> getParameter(Method operation) {
        List<CJParameter> params = new ArrayList<>();
        Annotation[][] paramAnnotations = operation.getParameterAnnotations();
        for (int i = 0; i < paramAnnotations.length; i++) {
            if (paramAnnotations[i].length > 0) {
                for (Annotation paramAnnotation : paramAnnotations[i]) {
                    try {
                        CIParam pm = (CIParam) paramAnnotation;
                        if (pm != null) {
                            CJParameter paramInfo = new CJParameter();
                            paramInfo.setName(pm.Name());
                            paramInfo.setType(operation.getParameterTypes()[i]);
                            // For a List parameter, the element class is recorded as the generic
                            // type; for example, List<String> records String.
                            if (paramInfo.getType().equals(List.class)) {
                                try {
                                ParameterizedType genericType = (ParameterizedType) operation.getGenericParameterTypes()[i];
                                // A parameterized element such as List<List<String>> also fails
                                // this cast, leaving the generic type unset.
                                Class<?> fieldArgClass = (Class<?>) genericType.getActualTypeArguments()[0];
                                if (fieldArgClass != null) {
                                    paramInfo.setGenericType(fieldArgClass);
                                } else {
                                    Type genericTypex = operation.getGenericParameterTypes()[i];
                                    paramInfo.setGenericType((Class<?>) genericTypex);
                                }
                                } catch (ClassCastException ex) {
                                    // a raw List or List<?> has no element class; the parameter stays
                                }
                            }
                            params.add(paramInfo);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }
        return params;
    }
}
