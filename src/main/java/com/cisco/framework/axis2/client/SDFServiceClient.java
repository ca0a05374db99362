/*
 * Sends a payload object to a remote service through Axis2 in one of three ways: one-way, one-way
 * with faults reported back, or request-response. It uses JMS when the URL starts with "jms" and
 * HTTP otherwise. Each public send method fills any missing endpoint or credentials from named
 * service parameters, then calls invoke with an operation-type string. invoke gets a fresh client
 * from getAxisClient, which first refreshes the per-service flags held in instance fields from the
 * registry ServiceMeta. invoke then applies credentials, transport headers, SOAP or REST
 * addressing and timeouts, converts the payload through a data-binding processor and sends it.
 * After every call it restores the service name and cleans up the client.
 */
package com.cisco.framework.axis2.client;

import com.cisco.framework.AbstractService;
import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.IServiceClient;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.ServiceException;
import com.cisco.framework.TransactionContext;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.attachment.AttachmentHandler;
import com.cisco.framework.axis2.ConfigurationContextFactory;
import com.cisco.framework.axis2.databinding.DataBindingProcessor;
import com.cisco.framework.axis2.databinding.DataBindingProcessorFactory;
import com.cisco.framework.axis2.jms.JMSSender;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.services.system.IWSClientProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.httpclient.Header;
import org.apache.log4j.Logger;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.w3c.dom.Document;

/**
 * Flag fields are written by getAxisClient and read by invoke, processUserCredentials and
 * processTransportHeaders, so they persist between calls on the same instance.
 */
public class SDFServiceClient
    extends AbstractService
    implements IWSClientProxy,
               SDFServiceClientMBean, IServiceClient {

  private static Logger logger = Logger.getLogger(SDFServiceClient.class);
  private boolean isRest = false;
  private boolean isDoclitBare = false;
  private boolean isSOAP12 = false;
  /**
   * Last registry metadata seen; getAxisClient compares it by reference to decide whether the
   * flags must be re-read.
   */
  private ServiceMeta serviceMeta = null;
  private boolean useRampart = false;
  private boolean chunked = false;
  private boolean disableWSSE = false;
  /**
   * getAxisClient replaces this on every call with getOutgoingAttachments(). An empty handler
   * means a plain SOAP body with neither MTOM nor SwA.
   */
  private AttachmentHandler attachments = new AttachmentHandler();

  /**
   * The name is the key for both the registry lookup and the Axis2 service lookup in
   * getAxisClient.
   */
  public SDFServiceClient(String p_serviceName) {
    this.serviceName = p_serviceName;
  }

  /**
   * Endpoint and both credentials come from the service parameters "endpointUrl", "userName" and
   * "password".
   */
  public void fireAndForget(Object payload, String methodName) throws Exception{
    String serviceEndpoint = getValueForParam("endpointUrl");
    String userName = getValueForParam("userName");
    String password = getValueForParam("password");
    this.sendOnly(payload, serviceEndpoint, methodName, userName, password);
  }

  public void sendOnly(Object payload, String serviceEndpoint, String methodName, String userName, String password) throws Exception{
     this.invoke(payload, serviceEndpoint,  methodName, userName, password, Void.class, "sendOnly");
  }

  public void sendRobust(Object payload, String methodName) throws Exception{
     String serviceEndpoint = getValueForParam("endpointUrl");
     String userName = getValueForParam("userName");
     String password = getValueForParam("password");
     this.sendRobust(payload, serviceEndpoint, methodName, userName, password);
  }

  public void sendRobust(Object payload, String serviceEndpoint, String methodName, String userName, String password) throws Exception{
     this.invoke(payload, serviceEndpoint,  methodName, userName, password, Void.class, "sendRobust");
  }

  /**
   * Only the credentials come from service parameters here; the caller supplies the endpoint.
   */
  public Object sendReceive(Object payload, String serviceEndpoint, String methodName, Class outputObject) throws Exception {
     String userName = getValueForParam("userName");
     String password = getValueForParam("password");
     return this.sendReceive(payload, serviceEndpoint,  methodName, outputObject, userName, password);
  }

  public Object sendReceive(Object payload, String methodName, Class responseType) throws Exception {
      String serviceEndpoint = getValueForParam("endpointUrl");
      String userName = getValueForParam("userName");
      String password = getValueForParam("password");
      return this.sendReceive(payload, serviceEndpoint, methodName, responseType, userName, password);
  }

  public Object sendReceive(Object payload, String serviceEndpoint, String methodName, Class outputObject, String userName, String password) throws Exception {
    return this.invoke(payload, serviceEndpoint, methodName, userName, password, outputObject, "sendReceive");
  }

  //ws-prefixed variants that delegate to the send methods above
  public void wsSendOnly(Object payload, String methodName) throws Exception {
    fireAndForget(payload, methodName);
   }

  public void wsSendOnly(Object payload, String serviceEndpoint, String methodName, String userName, String password) throws Exception {
    sendOnly(payload, serviceEndpoint, methodName, userName, password);
  }

  public void wsSendRobust(Object payload, String methodName) throws Exception {
     sendRobust(payload, methodName);
  }

  public void wsSendRobust(Object payload, String serviceEndpoint, String methodName, String userName, String password) throws Exception {
     sendRobust(payload, serviceEndpoint, methodName, userName, password);
  }

  public Object wsSendReceive(Object payload, String serviceEndpoint, String methodName, Class outputObject) throws Exception {
     return sendReceive(payload, serviceEndpoint,  methodName, outputObject);
  }

  public Object wsSendReceive(Object payload, String methodName, Class responseType) throws Exception {
      return sendReceive(payload, methodName, responseType);
  }

  public Object wsSendReceive(Object payload, String serviceEndpoint, String methodName, Class outputObject, String userName, String password) throws Exception {
    return sendReceive(payload, serviceEndpoint, methodName, outputObject, userName, password);
  }


  /**
   * Builds the client for one call. The registry flags are re-read only when the registry returns
   * a different ServiceMeta instance than the cached one, because the comparison is by reference.
   * Each re-read sets every flag anew. A failure to read the settings or to set up the client is
   * thrown as an AxisFault.
   */
  private ServiceClient getAxisClient() throws AxisFault {

    //Read the service settings (rest, rampart, wsse, bare, soap12) from the registry
    ServiceMeta meta = null;
    try{
      meta = ServiceRegistryManager.getServiceMeta(serviceName);
      // A null result leaves the cached meta and all flags unchanged from the previous call.
      if (meta != null && meta != serviceMeta) {
        this.serviceMeta = meta;
        // All flags are cleared first, so a setting removed from the registry does not carry over
        // from the earlier meta.
        this.isRest = this.chunked = this.useRampart = this.disableWSSE = this.isDoclitBare = this.isSOAP12 = false;
        // A message type of "xml", in any case, makes every call on this instance a REST call.
        if ("xml".equalsIgnoreCase(serviceMeta.getMessageType())) {
          this.isRest = true;
        }

        String chunked = getValueForParam("chunked");
        if ("true".equals(chunked)) {
          this.chunked = true;
        }

        // useRampart and disableWSSE are only read when a userName parameter exists. For example,
        // useRampart=true with no userName leaves useRampart false.
        String userName = getValueForParam("userName");
        if(userName != null){
          String useParamValue = getValueForParam("useRampart");
          if(useParamValue != null){
            if("true".equals(useParamValue)){
               this.useRampart = true;
            }
          }

          String wsse = getValueForParam("disableWSSE");
          if(wsse != null && "true".equals(wsse)){
            logger.warn("Element '<wsse:Secirity>' will not be included in hearders as disableWSSE is set to 'true'");
            this.disableWSSE = true;
          }
        }

        String generateBare = getValueForParam("doclitBare");
        if(generateBare != null){
          if("true".equals(generateBare)){
            this.isDoclitBare = true;
          }
        }

        String soap12 = getValueForParam("useSOAP12");
        if(soap12 != null){
          if("true".equals(soap12)){
            this.isSOAP12 = true;
          }
        }
      }
    }catch(Exception ex){
      throw AxisFault.makeFault(ex);
    }

    ServiceClient client = null;
    ConfigurationContext configContext = ConfigurationContextFactory.getClientConfigurationContext();
    AxisService service = null;

    try{
      // Returns null when no service of this name is deployed. The client then creates its own
      // service, which is configured below from the registry.
      service = configContext.getAxisConfiguration().getService(this.serviceName);
      this.attachments = getOutgoingAttachments();
      client = new AttachmentServiceClient(configContext, service);
      if (service == null) {
        service = client.getAxisService();
        //Set properties from Serviceregistry to the AxisService created
        service.setEndpointURL(getValueForParam("endpointUrl"));
        if (isRest) {
            service.addParameter("enableREST", "true");
        }
        // Copies every registry parameter onto the service so invoke can read values such as
        // HTTP_CONNECTION_TIMEOUT and JMS_TIME_TO_LIVE through getParameterValue.
        Iterator itr = this.serviceMeta.getParameter().iterator();
        Parameter param = null;
        while (itr.hasNext()) {
          param = (Parameter) itr.next();
          service.addParameter(param.getName(), param.getValue());
        }
        if (this.useRampart) {
          service.addModuleref("rampart");
          service.engageModule(configContext.getAxisConfiguration().getModule("rampart"));
        }
        service.addParameter("ServiceMeta", this.serviceMeta);
      }
    } catch (Exception ex) {
      logger.error("Error initializing AxisService for service[" + this.serviceName + "]", ex);
      throw AxisFault.makeFault(ex);
    }

    return client;
  }

  /**
   * Builds the client, sets its options from the flags and the URL, binds and wraps the payload,
   * and dispatches on operationType. Every failure leaves this method as an AxisFault.
   */
  protected Object invoke(Object payload, String url,  String operation,  String aUserName, String aPassword, Class returnType, String operationType) throws AxisFault {
    ServiceClient client = getAxisClient();
    String tempServiceName = null;

    try {
      // The check sits inside the try, so this RuntimeException is caught below and rethrown as an
      // AxisFault carrying only the message.
      if (returnType == null) {
        throw new RuntimeException("returnType cannot be null. If no return is expected, return supply java.lang.Void.class");
      }
      AxisService service = client.getAxisService();
      // The service's own name is saved and replaced by the registry service name for this call;
      // the finally block restores it.
      tempServiceName = service.getName();
      service.setName(serviceMeta.getServiceName());
      Options options = client.getOptions();

      if (operationType == null) {
        logger.debug("Service [" + client.getAxisService().getName() + "], " + "operation [" + operation + "] operationType is null. Defaulting to SEND_RECEIVE");
        operationType = "sendReceive";
      }

      boolean isHTTP = true;
      // The scheme test ignores case, so any URL beginning with "jms" selects JMS and everything
      // else is treated as HTTP.
      if(url.toLowerCase().startsWith("jms")){
        isHTTP = false;
      }

      //User Credentials
      processUserCredentials(client, aUserName, aPassword, isHTTP);

      //Transport Headers - TransactionID
      processTransportHeaders(client, isHTTP);

      options.setAction(operation);
      if(this.isSOAP12){
         options.setSoapVersionURI("http://www.w3.org/2003/05/soap-envelope");
      }

      // REST over HTTP addresses url + "/" + operation; for example "base/svc" with operation
      // "getX" targets "base/svc/getX". SOAPAction is switched off and the action cleared.
      if(this.isRest){
        options.setProperty("enableREST", "true");
        if(isHTTP){
          options.setTo(new EndpointReference(url + "/" + operation));
          //Disable SOAP Action header for REST
          options.setSoapVersionURI("http://www.w3.org/2003/05/soap-envelope");
          options.setProperty("disableSoapAction", "true");
          options.setAction(null);
        }else{
          options.setTo(new EndpointReference(url));
          options.setProperty("ContentType", "application/xml; charset=UTF-8");
          options.setProperty("isSoapService", "false");
        }
      }else{
          options.setTo(new EndpointReference(url));
        if(!isHTTP){
          options.setProperty("ContentType", "text/xml; charset=UTF-8");
        }
      }

      // The comparison is with lowercase "json" exactly. This header list replaces the one
      // processTransportHeaders set, so a JSON call sends only these three headers and no
      // TRANSPORT_OUT_HEADERS.
      if("json".equals(serviceMeta.getMessageType())){
        if(!isHTTP){
          throw new AxisFault("JSON not supported over JMS transport");
        }
        options.setTo(new EndpointReference(url + "/" + operation));
        options.setProperty("messageType", "application/json/badgerfish");
        options.setTransportInProtocol("http");
        options.setProperty("HTTP_METHOD", "POST");

        //Add transactionID in request header
        ArrayList headers = new ArrayList();
        headers.add(new Header("TransactionID", ServiceContext.getTransactionID()));
        headers.add(new Header("x-sdf-ver", "sdf-" + FrameworkUtils.getVersion()));
        headers.add(new Header("ParentNodeId", ServiceContext.getParentNodeId()));
        options.setProperty("HTTP_HEADERS" , headers);
      }

      //Timeouts from the service parameters
      if(isHTTP){
        if (service.getParameterValue("HTTP_CONNECTION_TIMEOUT") != null) {
          options.setProperty("CONNECTION_TIMEOUT",
                              new Integer((String)service.getParameterValue("HTTP_CONNECTION_TIMEOUT")));
        }
        if (service.getParameterValue("HTTP_SO_TIMEOUT") != null) {
          options.setProperty("SO_TIMEOUT",
                              new Integer((String)service.getParameterValue("HTTP_SO_TIMEOUT")));
        }
      }else{//JMS
        // A new JMSSender is attached per call as the outgoing transport.
        TransportOutDescription tout = new TransportOutDescription("jms");
        tout.setSender(new JMSSender());
        options.setTransportOut(tout);

        //Properties used by JMSSender
        options.setProperty("JMS_TIME_TO_LIVE", (String)service.getParameterValue("JMS_TIME_TO_LIVE"));
        options.setProperty("JMS_RECEIVE_WAIT_TIME", (String)service.getParameterValue("JMS_RECEIVE_WAIT_TIME"));
      }

      OMElement omPayload = null;
      OMElement wrappedPayload = null;
      DataBindingProcessor dbp = null;
      // With a null payload nothing is bound and wrappedPayload stays null. For sendReceive the
      // binding processor is then chosen from returnType.
      if(payload != null){
        dbp = DataBindingProcessorFactory.getDataBindingProcessor(payload.getClass(),serviceMeta.getMessageType(),serviceName);
        if(this.chunked) {
          logger.debug("Chunking is enabled.  Message will use chunked as the transfer-encoding");
          options.setProperty("__CHUNKED__", Boolean.TRUE);
          //Using 1.1 to support chunking
          options.setProperty("__HTTP_PROTOCOL_VERSION__", "HTTP/1.1");
        }

        // Attachments need SOAP. enableMTOM equal to "true" in any case selects MTOM; any other
        // value selects SwA, and Boolean.parseBoolean below gives the same answer.
        if(!this.attachments.isEmpty()){
          String messageType = serviceMeta.getMessageType();
          if(messageType != null && (messageType.equalsIgnoreCase("json") || messageType.equalsIgnoreCase("xml"))){
            throw new AxisFault("Attachments only supported with SOAP messages - service's messageType must equal \"soap\" in serviceRegistry.xml");

          }
          if ("true".equalsIgnoreCase(serviceMeta.getEnableMTOM())){
            options.setProperty("enableMTOM", "true");
          }else{
            options.setProperty("enableSwA", "true");
          }

          logger.debug("<<<<<<<enableMTOM = " + serviceMeta.getEnableMTOM());
          omPayload =  dbp.toOM(payload, false, serviceName, attachments, Boolean.parseBoolean(serviceMeta.getEnableMTOM()));
        }else{
          omPayload =  dbp.toOM(payload, false, serviceName);
        }

        if(!this.isDoclitBare &&  !this.isRest){
          OMNamespace wrapperNS = omPayload.getNamespace();
          wrappedPayload = OMAbstractFactory.getOMFactory().createOMElement(operation, wrapperNS);
          wrappedPayload.addChild(omPayload);
        }else{
          wrappedPayload = omPayload;
        }
      }

      logger.debug("Invoking Axis Client for Service [" + client.getAxisService().getName() + "], "
                                        + "operation [" + operation + "]");

      // Each branch checks the return type first. One-way calls require Void; sendReceive rejects
      // Void.
      if ("sendOnly".equals(operationType)) {
        if (!Void.class.isAssignableFrom(returnType)) {
          throw new RuntimeException("sendOnly Operation must have VOID return type");
        }
        client.fireAndForget(wrappedPayload);
        return null;
      } else if ("sendRobust".equals(operationType)) {
        if (!Void.class.isAssignableFrom(returnType)) {
          throw new RuntimeException("sendRobust Operation must have VOID return type");
        }
        client.sendRobust(wrappedPayload);
        return null;
      } else if ("sendReceive".equals(operationType)) {
        if (Void.class.isAssignableFrom(returnType)) {
          throw new RuntimeException("sendReceive Operation cannot have VOID return type");
        }
        OMElement result = null;

        // The same message context carries the MTOM or SwA flag out and is read again below to
        // collect incoming attachments.
        MessageContext messageContext = new MessageContext();
        if(!this.attachments.isEmpty()){
          if ("true".equalsIgnoreCase(serviceMeta.getEnableMTOM())) {
              logger.debug("<<<doingMTOM>>>");
              messageContext.setDoingMTOM(true);
          }else{
            logger.debug("<<<doingSwA>>>");
            messageContext.setDoingSwA(true);
          }
        }
        result = ((AttachmentServiceClient)client).sendReceive(wrappedPayload, this.attachments, messageContext);

        AttachmentHandler inAttachments = AttachmentHandler.createAttachmentHandler(result, messageContext);
        // Only a non-empty incoming handler is stored.
        if (!inAttachments.isEmpty()) {
          this.setIncomingAttachments(inAttachments);
        }

        // Reached when the payload was null, so the response is bound with a processor chosen from
        // returnType.
        if(dbp == null){
          dbp = DataBindingProcessorFactory.getDataBindingProcessor(returnType, serviceMeta.getMessageType(), serviceName);
        }

        boolean enableSchemaValidation = "true".equalsIgnoreCase(serviceMeta.getEnableSchemaValidation());

        if(this.isDoclitBare || this.isRest){
          return dbp.fromOM(result, returnType, null, enableSchemaValidation, serviceName);
        }else{
          return dbp.fromOM(result.getFirstElement(), returnType, null, enableSchemaValidation, serviceName);
        }
      }
    } catch (ServiceException se) {
        se.setServiceName(this.serviceName);
        throw new AxisFault(se.getMessage());
    } catch (AxisFault af) {
      logger.error("Error invoking service - url [" + url + "], operation [" + operation + "]", af);
      throw af;
    } catch (Exception ex) {
      logger.error("Error invoking service - url [" + url + "], operation [" + operation + "]", ex);
      throw new AxisFault(ex.getMessage());
    }finally{
        client.getAxisService().setName(tempServiceName);
        client.cleanup();
        client.cleanupTransport();
    }

    // Reached only when operationType matches none of the three names; in that case nothing is
    // sent.
    return null;
  }


  /**
   * A null or empty userName skips all credential handling, including the WS-Security header. A
   * null password becomes an empty string.
   */
  protected void processUserCredentials(ServiceClient client, String userName, String password, boolean isHTTP){
      Options options = client.getOptions();
      if(userName == null || userName.length() == 0){
        logger.debug("Service [" + this.serviceName + "], userName not defined." + " Soap Security Headers will not be created for this request.");
      }else{
        //set userName and password anyways
        logger.debug("Service [" + this.serviceName + "], userName [" + userName + "].");
        if(password == null){
          password = "";
          logger.debug("Service [" + this.serviceName + "], defaulting password to empty password.");
        }
        options.setUserName(userName);
        options.setPassword(password);
        options.setProperty("user", userName);
        options.setProperty("password", password);


        // HTTP gets preemptive Basic authentication and HTTP/1.0. JMS receives the credentials as
        // plain properties under several key spellings.
        if (isHTTP) {
         HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
         auth.setUsername(userName);
         auth.setPassword(password);
         auth.setPreemptiveAuthentication(true);

         ArrayList schemes = new ArrayList();
                schemes.add("Basic");
                auth.setAuthSchemes(schemes);

                options.setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_", auth);
                options.setProperty("__HTTP_PROTOCOL_VERSION__", "HTTP/1.0");
        }else{
          options.setProperty("userName", userName);
          options.setProperty("password", password);
          options.setProperty("Username", userName);
          options.setProperty("Password", password);
        }

        // Credentials are stored in the transaction context only when none are there yet, so the
        // first call's credentials stay for later calls.
        if(ServiceContext.getTransactionContext().getUserCredentials() == null){
          UserCredentials userCredential = new UserCredentials();
          userCredential.setUserName(userName);
          userCredential.setPassword(password);
          TransactionContext transactionContext = ServiceContext.getTransactionContext();
          transactionContext.setUserCredentials(userCredential);
        }

        //No WSS headers if useRampart or isRest (i.e. XML)
        if(!useRampart && !isRest && !this.disableWSSE){
            try{
                //Add the WSSE headers manually by using ws-security
                SOAPEnvelope soapEnvelope = null;
                String soapVersionURI = client.getOptions().getSoapVersionURI();
                if ("http://www.w3.org/2003/05/soap-envelope".equals(soapVersionURI)) {
                    soapEnvelope = OMAbstractFactory.getSOAP12Factory().getDefaultEnvelope();
                } else {
                    soapEnvelope = OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope();
                }

                Document doc = XMLUtils.toDOM(soapEnvelope).getOwnerDocument();
                WSSecHeader secHeader = new WSSecHeader();
                secHeader.setActor("UsernameToken");
                secHeader.setMustUnderstand(false);
                secHeader.insertSecurityHeader(doc);

                WSSecUsernameToken userNameToken = new WSSecUsernameToken();
                userNameToken.addCreated();
                userNameToken.addNonce();
                userNameToken.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
                userNameToken.setUserInfo(userName, password);
                userNameToken.build(doc, secHeader);

                // Pulls the security element out of the DOM by walking from the envelope to its
                // first child element and then to that element's first child element.
                OMElement security = XMLUtils.toOM(doc.getDocumentElement()).getFirstElement().getFirstElement();
                SOAPHeader header = soapEnvelope.getHeader();

                //Add it to the soapheader
                SOAPHeaderBlock block = header.addHeaderBlock(security.getLocalName(), security.getNamespace());
                Iterator itr1 = security.getAllAttributes();
                while(itr1.hasNext()){
                    block.addAttribute((OMAttribute)itr1.next());
                }

                Iterator itr2 = security.getChildren();
                while(itr2.hasNext()){
                    block.addChild((OMNode)itr2.next());
                }
                client.addHeader(block);
            }catch(Exception ex){
               logger.error("Error creating WS-Security Headers for this request. ", ex);
            }
         }
       }
  }

  /**
   * Sends the transaction and parent-node ids as HTTP headers or JMS properties, plus SOAP headers
   * unless the call is REST.
   */
  protected void processTransportHeaders(ServiceClient client, boolean isHTTP){
      String transactionID =  ServiceContext.getTransactionID();
      String parentNodeID = ServiceContext.getParentNodeId();
      logger.debug("Service [" + this.serviceName + "], TransactionID [" + transactionID + "]");
      Options options = client.getOptions();
      options.setProperty("TransactionID", transactionID);

      Map outParams = null;
      // Only a HashMap is accepted. Another Map type, such as a TreeMap, raises ClassCastException
      // and leaves outParams null, so its entries are ignored.
      try {
        outParams = (HashMap)ServiceContext.getTransactionContext().getProperty("TRANSPORT_OUT_HEADERS");
      } catch (ClassCastException ex) {
        logger.warn(
            "TRANSPORT_OUT_HEADERS in TransactionContext should of type HashMap<String, String>. " +
            "Ignoring the TRANSPORT_OUT_HEADERS.");
      }


      if(isHTTP){
        ArrayList headers = new ArrayList();
        headers.add(new Header("TransactionID", transactionID));
        headers.add(new Header("x-sdf-ver", "sdf-" + FrameworkUtils.getVersion()));
        headers.add(new Header("ParentNodeId", parentNodeID));

        // Every key and value is cast to String, and each entry becomes one extra HTTP header
        // after the three fixed ones.
        if (outParams != null) {
          Iterator itr = outParams.keySet().iterator();
          String key = null;
          while (itr.hasNext()) {
            key = (String) itr.next();
            headers.add(new Header(key, (String) outParams.get(key)));
          }
        }
        options.setProperty("HTTP_HEADERS", headers);
      }else{
        // For JMS the ids go out as message properties. The custom map is passed whole and may be
        // null.
        options.setProperty("TransactionID", transactionID);
        options.setProperty("ParentNodeId", parentNodeID);
        options.setProperty("x-sdf-ver", "sdf-" + FrameworkUtils.getVersion());
        // JMSSender copies this map into the JMS message properties
        options.setProperty(MessageContext.TRANSPORT_HEADERS, outParams);
      }

      // REST calls have no SOAP envelope, so the ids travel only in the transport headers. A
      // failure to add them is logged and the call continues.
      if(!this.isRest){
        try{
          client.addStringHeader(new QName("http://www.cisco.com/sdf", "TransactionID", "sdf"), transactionID);
          client.addStringHeader(new QName("http://www.cisco.com/sdf", "ParentNodeId", "sdf"), parentNodeID);
        }catch(AxisFault af){
          logger.error("Error creating SDF Transaction ID Soap Header. ", af);
        }
      }
  }


}
