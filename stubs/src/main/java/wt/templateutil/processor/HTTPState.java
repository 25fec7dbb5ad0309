// Stand-in for the platform's state of one HTML template request: its context object and action, form and query data, and the response parts.
package wt.templateutil.processor;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

public class HTTPState implements Serializable {
    private static final long serialVersionUID = 1L;

    private String contextAction;
    private Object contextObj;
    private String contextClassName;
    private Properties contextProperties;
    private Vector responseExceptions;
    private Vector responseFooters;
    private Vector responseHeaders;
    private Vector responseMessages;
    private String responseString;
    private int status;
    private Properties formData;
    private Properties queryData;

    public String getContextAction() { return contextAction; }
    public void setContextAction(String contextAction) { this.contextAction = contextAction; }
    public Object getContextObj() { return contextObj; }
    public void setContextObj(Object contextObj) { this.contextObj = contextObj; }
    public String getContextClassName() { return contextClassName; }
    public void setContextClassName(String contextClassName) { this.contextClassName = contextClassName; }
    public Properties getContextProperties() { return contextProperties; }
    public void setContextProperties(Properties contextProperties) { this.contextProperties = contextProperties; }
    public Vector getResponseExceptions() { return responseExceptions; }
    public void setResponseExceptions(Vector responseExceptions) { this.responseExceptions = responseExceptions; }
    public Vector getResponseFooters() { return responseFooters; }
    public void setResponseFooters(Vector responseFooters) { this.responseFooters = responseFooters; }
    public Vector getResponseHeaders() { return responseHeaders; }
    public void setResponseHeaders(Vector responseHeaders) { this.responseHeaders = responseHeaders; }
    public Vector getResponseMessages() { return responseMessages; }
    public void setResponseMessages(Vector responseMessages) { this.responseMessages = responseMessages; }
    public String getResponseString() { return responseString; }
    public void setResponseString(String responseString) { this.responseString = responseString; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Properties getFormData() { return formData; }
    public void setFormData(Properties formData) { this.formData = formData; }
    public Properties getQueryData() { return queryData; }
    public void setQueryData(Properties queryData) { this.queryData = queryData; }
}
