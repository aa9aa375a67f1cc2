package th.co.lanravex.cde.collection;

import java.util.List;

/**
 * Mutable bean that describes one routable operation. It records where the operation lives (app
 * id, service and method paths, and a general uri plus separate GET and POST uris) and the service
 * and operation it belongs to, with their names, descriptions and icon. It also holds the
 * parameters, the return name and type, and access settings. Several properties share names with
 * attributes of CIService and CIOperation, such as Icon, Description, Authentication,
 * ResourceCode, ReturnName and OnSiteMap. It has no logic, so each property stays null or false
 * until its setter runs.
 */
public class CJRoute {

    private String appId;
    private String servicePath;
    /**
     * The property is spelled methodPaht in the field and in both accessors, so callers must use
     * that spelling.
     */
    private String methodPaht;
    private String uri;
    private String uriGet;
    private String uriPost;
    private String service;
    private String serviceName;
    private String serviceFullName;
    private String serviceDescription;
    private String serviceIcon;
    private String operationName;
    private String operationFullName;
    private String operationDescription;
    /**
     * The setter keeps the caller's list and the getter returns that same list, so a change made
     * through either reference shows in the route.
     */
    private List<CJParameter> parameters;
    private String returnName;
    /**
     * Raw Class, so no type argument is checked; it is null until set.
     */
    private Class returnType;
    /**
     * Defaults to false, which matches the default of CIOperation.Authentication.
     */
    private boolean authentication;
    /**
     * Null until set, whereas CIOperation.ResourceCode defaults to an empty string, so an unset
     * route and an empty code are different values.
     */
    private String resourceCode;
    private boolean onSiteMap;

    public CJRoute() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUriGet() {
        return uriGet;
    }

    public void setUriGet(String uriGet) {
        this.uriGet = uriGet;
    }

    public String getUriPost() {
        return uriPost;
    }

    public void setUriPost(String uriPost) {
        this.uriPost = uriPost;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceFullName() {
        return serviceFullName;
    }

    public void setServiceFullName(String serviceFullName) {
        this.serviceFullName = serviceFullName;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationFullName() {
        return operationFullName;
    }

    public void setOperationFullName(String operationFullName) {
        this.operationFullName = operationFullName;
    }

    public String getOperationDescription() {
        return operationDescription;
    }

    public void setOperationDescription(String operationDescription) {
        this.operationDescription = operationDescription;
    }

    public List<CJParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<CJParameter> parameters) {
        this.parameters = parameters;
    }

    public String getReturnName() {
        return returnName;
    }

    public void setReturnName(String returnName) {
        this.returnName = returnName;
    }

    public Class getReturnType() {
        return returnType;
    }

    public void setReturnType(Class returnType) {
        this.returnType = returnType;
    }

    public boolean isAuthentication() {
        return authentication;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public boolean isOnSiteMap() {
        return onSiteMap;
    }

    public void setOnSiteMap(boolean onSiteMap) {
        this.onSiteMap = onSiteMap;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public String getMethodPaht() {
        return methodPaht;
    }

    public void setMethodPaht(String methodPaht) {
        this.methodPaht = methodPaht;
    }

    public String getServiceIcon() {
        return serviceIcon;
    }

    public void setServiceIcon(String serviceIcon) {
        this.serviceIcon = serviceIcon;
    }

}
