/*
 * Maps a request URI made of the servlet path, a service name, a method name and further path
 * segments onto a registered service, then calls the named method reflectively. invokeService
 * first fills HandlerProperties from the request headers. It then binds each method parameter to
 * the path segments, the query string, the request body holder or the HTTP verb, with at most one
 * parameter receiving the decoded body. After the call it writes one of three things: a fault
 * built from the thrown exception, the returned value serialized by a DataTypeHandler, or an empty
 * body for void methods. determineContentType, getMethod, getPathParameter and intializeProperties
 * are helpers called only from invokeService.
 */
package com.cisco.framework.rest.server;

import com.cisco.framework.ExceptionUtils;
import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.Service;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.core.HttpPropertiesHandler;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.PathParameterProvider;
import com.cisco.framework.rest.core.QueryParameter;
import com.cisco.framework.rest.core.QueryParameterProvider;
import com.cisco.framework.rest.core.RemoteRestException;
import com.cisco.framework.rest.core.RequestHolder;
import com.cisco.framework.rest.core.ResponseHolder;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.DataTypeHandlerFactory;
import com.cisco.framework.rest.datahandler.RawStringDataTypeHandler;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RestServiceInvoker {
    private static Logger log = Logger.getLogger(RestServiceInvoker.class);
    
    /**
     * With fewer than two segments after the servlet path, nextToken throws
     * NoSuchElementException. When the registry has no such service, the text "Service Not Found
     * in the Registry" is written with the default status and the method returns.
     */
    public void invokeService(HttpVerb verb,HttpServletRequest request,HttpServletResponse response) 
            throws ServiceException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException, ClassNotFoundException
    {
        PathParameter pathProvider = null;
        QueryParameter queryProvider = null;
        Object result = null;
        Service restService = null;
        boolean isRequestUsedUp = false;
        
        String url = request.getRequestURI();
        String servletPath = request.getServletPath();
        // Example: URI "/ctx/rest/orders/find/42" with servlet path "/rest" gives index 4 and a
        // parameter list of "/orders/find/42"; at the root context the index is 0.
        int index = url.indexOf(servletPath);
        HandlerProperties handproperties = new HandlerProperties();
        // Runs before the URI is parsed so that the normalized content type and encoding are ready
        // for both body decoding and response writing.
        intializeProperties(handproperties,request);
        
        // When the servlet path does not occur in the URI, nothing is written and the method only
        // logs the URI.
        if (index >= 0) {
            String parametersList = url.substring(index + servletPath.length());
            StringTokenizer token = new StringTokenizer(parametersList, "/");
            int tokenCount = token.countTokens();
            String serviceName = token.nextToken();
           
            ServiceMeta serviceMeta = ServiceRegistryManager.getServiceMeta(serviceName);
            if(serviceMeta == null)
            {
                response.getWriter().write("Service Not Found in the Registry");
                return;
            }
            
            String methodName = token.nextToken();
            log.debug("Service Name: ["+serviceName+ " ] MethodName: [ "+methodName +" ]");
            
            // The credentials decoded from the Authorization header, for AuthProcessor
            restService = FrameworkServiceLocator.getInstance().getService(serviceName,
                    ServiceContext.getTransactionContext().getUserCredentials());
            // The method to invoke is looked up on the located instance's class, while the
            // parameter types below come from the class named in the registry metadata.
            Method invokeMethod  = getMethod(restService.getClass(),methodName);
            
            if(invokeMethod == null) {
                // SDF_005 is raised when the located instance's class declares no method of that
                // name.
                throw new ServiceException("SDF_005", serviceName,"Method Name:"+methodName);
            }
            // tokenCount-2 skips the service and method names already consumed. For
            // "/orders/find/42", tokenCount is 3, so one path parameter, "42", is read.
            pathProvider = getPathParameter(token,tokenCount-2);
            log.debug("PathProvider:"+pathProvider);
            
            String queryString = request.getQueryString();
            log.debug("Querystring:"+queryString);
            // getQueryString returns null when the URI has no query, and the raw value is passed
            // on unchanged.
            queryProvider = new QueryParameterProvider(queryString);
            
            log.debug("QueryProvider:"+queryProvider);
            log.debug("ContentType"+request.getContentType());
            // The holder wraps the raw body stream, and nothing is read until a parameter needs
            // it.
            ServerRequestHolder requestHolder = new ServerRequestHolder(request.getInputStream(),handproperties,serviceName);
            Method realMethod = getMethod(Class.forName(serviceMeta.getClassName()), methodName);
            
            Class[] paramtypes = FrameworkUtils.getActualInputClasses(realMethod);
            Object[] parameters = new Object[paramtypes.length];
            // Parameters are matched by exact class. Every PathParameter, QueryParameter or
            // HttpVerb parameter receives the same shared object, while only the first
            // RequestHolder parameter gets the holder; a later one falls to the last branch and
            // stays null.
            for (int i = 0; i < paramtypes.length; i++)
            {
                if(paramtypes[i].equals(PathParameter.class))
                {
                    parameters[i]=pathProvider;
                }
                else if(paramtypes[i].equals(QueryParameter.class))
                {
                    parameters[i]=queryProvider;
                }
                else if(paramtypes[i].equals(RequestHolder.class) && !isRequestUsedUp)
                {
                    parameters[i]=requestHolder;
                    isRequestUsedUp = true;
                }
                else if(paramtypes[i].equals(HttpVerb.class))
                {
                    parameters[i]=verb;
                }
                else
                {
                    // Any other type is decoded from the body using the normalized content type.
                    // The first non-null result claims the body, and every later unmatched
                    // parameter stays null. A decoding exception is printed and leaves that
                    // parameter null, and the call still proceeds.
                    parameters[i]=null;
                    if(!isRequestUsedUp)
                    {
                        try 
                        {
                            Object ob = requestHolder.getData(paramtypes[i], handproperties.getContentType());
                            if(ob != null)
                            {
                                isRequestUsedUp = true;
                                parameters[i]=ob;
                            }
                        } catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            if(log.isDebugEnabled())
            {
                StringBuffer buf = new StringBuffer();
                buf.append("[");
                for (int k = 0; k < parameters.length; k++)
                {
                    buf.append(parameters[k]);
                    buf.append(",");
                }
                buf.append("]");
            }
            
            // Stays null when the call succeeds or when the InvocationTargetException carries no
            // cause.
            RemoteRestException remoteRestException = null;
            try{
                log.debug("Invoking Service..");
                // IllegalAccessException and IllegalArgumentException from invoke are not caught
                // here; they propagate to the caller.
                result = invokeMethod.invoke(restService, parameters);
                log.debug("Invocation Result="+result);
            }catch(InvocationTargetException invocationTargetException){
                log.debug("exception in method:"+invokeMethod,invocationTargetException);

                if(invocationTargetException.getCause() != null)
                {
                    Throwable cause = invocationTargetException.getCause();
                    try 
                    {
                        // An exception type accepted by ExceptionUtils against the method's throws
                        // clause is wrapped whole together with "sdf". Any other exception is
                        // reduced to its message text.
                        if(ExceptionUtils.isAllowedException(cause.getClass(), invokeMethod.getExceptionTypes()))
                        {
                            remoteRestException = new RemoteRestException(cause,"sdf");
                            
                        }else
                        {
                            remoteRestException = new RemoteRestException(cause.getMessage());
                        }
                        
                    } catch (Exception e) {
                        log.debug("exception in handling business exception",e);
                        invocationTargetException.printStackTrace();
                        e.printStackTrace();
                        // A failure while building the fault becomes ServiceException SDF_015.
                        throw new ServiceException("SDF_015", serviceName,"Exception in handling Service ",e);
                    }
                }
            }
    
            // The fault's toString form is XML text. It is converted to JSON when the request
            // content type asks for JSON, with badgerfish checked first since it also contains
            // "application/json".
            if(remoteRestException != null)
            {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Internal Server Error");
                response.setContentType(request.getContentType());
                String error = null;
                try {
                    error = remoteRestException.toString();
                    // Appending "" turns a null content type into the string "null", so the
                    // contains checks below need no null check and the error stays XML.
                    String contentTypeWithCharset = request.getContentType() + "";
                    
                    if(contentTypeWithCharset.contains("application/json/badgerfish"))
                    {
                        error = RestSupportUtils.convertXMLToJSONBadger(error);
                    } else
                    if(contentTypeWithCharset.contains("application/json"))
                    {
                        error = RestSupportUtils.convertXMLToJSON(error);
                    }
                    DataTypeHandler handler = new RawStringDataTypeHandler(handproperties);
                    handler.writeToStream(error, response.getOutputStream());
    
                } catch (Exception e) {
                    log.debug("Exception while serializing CustomException",e);
                    throw new ServiceException("SDF_015",serviceName,"Exception while serializing CustomException",e);
                
                }
                finally
                {
                    // The output stream is closed whether or not writing succeeded; a
                    // serialization error has already become SDF_015.
                    response.getOutputStream().close();
                }
                
            }else
            if(result !=null)
            {
                Object serializableResult = null;
                // A ResponseHolder lets the service choose the content type, encoding and extra
                // headers; only its data is serialized.
                if(ResponseHolder.class.isAssignableFrom(result.getClass()))
                {
                    ResponseHolder holder = (ResponseHolder)result;
                    String contentType = holder.getContentType();
                    serializableResult = holder.getData();
                    
                    if(holder.getEncoding() !=null)
                    {
                        // Example: content type "text/plain" with encoding "UTF-8" gives
                        // "text/plain; charset=utf-8" on the response and in handproperties, which
                        // is passed to the data handler.
                        contentType = holder.getContentType()+"; charset="+holder.getEncoding().toLowerCase();
                        response.setContentType(contentType);
                        response.setCharacterEncoding(holder.getEncoding());
                        handproperties.setEncoding(holder.getEncoding());
                        handproperties.setContentType(contentType);
                    }
                    else
                    {
                        handproperties.setContentType(contentType);
                        response.setContentType(holder.getContentType());
                    }
                    
                    log.debug("<<setting response headers....");
                    // Every holder property is copied to the response as a header under the same
                    // name.
                    Iterator properties = holder.getProperties();
                    while(properties.hasNext())
                    {
                        String key = (String)properties.next();
                        String value = holder.getProperty(key);
                        log.debug("-- key :"+key+" = value:"+value);
                        response.setHeader(key, value);
                    }
                    
                }else
                {
                    // Without a ResponseHolder, the response reuses the request content type as
                    // sent, including any charset suffix. When the request had none, the content
                    // type comes from the service's binding type. The charset is the request
                    // encoding, or UTF-8 as set by intializeProperties.
                    String contentType = request.getContentType();
                    if(contentType ==null)
                    {   
                        contentType = determineContentType(serviceMeta);
                    }
                    response.setContentType(contentType);
                    handproperties.setContentType(contentType);
                    response.setCharacterEncoding(handproperties.getEncoding());
                    //The response is not holder , so the serializableResult is the result itself
                    serializableResult = result;
                }
                
                log.debug("<<Content-Type :"+response.getContentType());
                if(serializableResult == null)
                {
                    // A holder with headers but no data ends with an empty body.
                    response.getOutputStream().close();
                    return;
                }
                // The handler is chosen by the result's runtime class. Serialization errors are
                // logged and not rethrown, so the client receives whatever was written before the
                // stream is closed.
                DataTypeHandler handler = DataTypeHandlerFactory.getDataType(serializableResult.getClass(), handproperties,serviceName);
                try
                {
                    handler.writeToStream(serializableResult, response.getOutputStream());
                    return;
                } catch (Exception e) {
                    log.info("Exception in Result Serialization",e);
                    e.printStackTrace();
                }
                finally
                {
                    response.getOutputStream().close();
                }
                
            }else if(void.class.isAssignableFrom(invokeMethod.getReturnType())){
                //Valid, there is no response to be serialized.
                response.setContentType(request.getContentType());
                response.getOutputStream().close();
            }else
            {
                // Reached when the result is null and the method's return type is not void,
                // including a failed call whose InvocationTargetException had no cause.
                throw new ServiceException("SDF_022",serviceName,"Response payload is null");
            }

        }

        log.debug("Request URI"+url);

    }

    /**
     * "jsonstring" maps to JSON and "jsonbadgerstring" to badgerfish JSON. Any other binding type,
     * including null, maps to XML.
     */
    private String determineContentType(ServiceMeta serviceMeta) {
        String bindingType = serviceMeta.getBindingType();
        String contentType = null;
        if("jsonstring".equals(bindingType))
        {
            contentType = "application/json";
        }else if("jsonbadgerstring".equals(bindingType))
        {
            contentType = "application/json/badgerfish";
        }else
        {
            contentType ="application/xml";
        }
        return contentType;
        
    }

    /**
     * Returns the first declared method with that name, ignoring parameter types and inherited
     * methods. With overloads, the winner depends on the order getDeclaredMethods returns, which
     * is unspecified. Returns null when no method matches.
     */
    private Method getMethod(Class classtype,String methodName) {

        Method[] methods = classtype.getDeclaredMethods();
        for(int i=0;i<methods.length;i++)
        {
            Method m = methods[i];
            if(m.getName().equals(methodName))
            {
                return m;
            }
        }
        return null;
        
    }

    /**
     * The caller passes exactly the number of tokens left after the service and method names, so
     * every remaining segment becomes a parameter, in URI order.
     */
    private PathParameter getPathParameter(StringTokenizer token,int count) throws IOException
    {
        String[] reqparam = new String[count];
        
        for(int j=0;j<count;j++)
        {
            reqparam[j]=token.nextToken();
            // Example: segment "a+b%20c" decodes to "a+b c", because the plus is first escaped to
            // %2B.
            try
            {
                // Decoded from the request URI, where a '+' is itself and not a space
                reqparam[j]=URLDecoder.decode(reqparam[j].replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException e)
            {
                // Not a valid escape; kept as sent
            }
        }
        return new PathParameterProvider(reqparam);
        
    }
    
    /**
     * Normalizes the request content type to one of three known values, or leaves an unknown one
     * as sent, and stores it with the encoding in handlerProperties. Example: "application/json;
     * charset=UTF-8" becomes "application/json". A missing content type defaults to XML and a
     * missing encoding to UTF-8.
     */
    private void intializeProperties(HandlerProperties handlerProperties, HttpServletRequest request) 
    {
        String strContentTmp = null;
        String strContentType = request.getContentType();
        
        String encoding = request.getCharacterEncoding();
        
        if(encoding ==null)
        {
            encoding = "UTF-8";
        }

        if(strContentType !=null)
        {
            // XML is tested first. Badgerfish must precede plain JSON because
            // "application/json/badgerfish" also contains "application/json".
            if(strContentType.contains("application/xml"))
            {
                strContentTmp = "application/xml";
                
            }else
            if(strContentType.contains("application/json/badgerfish"))
            {
                strContentTmp = "application/json/badgerfish";
                
            }else
            if(strContentType.contains("application/json"))
            {
                strContentTmp = "application/json";

            }else
            {
                //Other content types are passed through unchanged
                strContentTmp = strContentType;
            }

        }else
            //Default
        {
            strContentTmp = "application/xml";
        }
  
        handlerProperties.setContentType(strContentTmp);
        handlerProperties.setEncoding(encoding);
        
          Enumeration headernames = request.getHeaderNames();
          HttpPropertiesHandler httphandler = new HttpPropertiesHandler();
          try
          {
              // Headers with null values are skipped. finishReceive sits in finally so it is
              // called even if receiving a header throws.
              while(headernames.hasMoreElements())
              {
                    String header = (String)headernames.nextElement();
                    String value = request.getHeader(header);
                    if(value !=null)
                    {
                        httphandler.receiveServerProperty(header,value);
                    }
              }
              // With no Authorization header the caller is anonymous, as over SOAP
              if(request.getHeader("Authorization") == null)
              {
                  httphandler.receiveServerProperty("Authorization", null);
              }

          }finally
          {
              httphandler.finishReceive();
          }
          
    }


}
