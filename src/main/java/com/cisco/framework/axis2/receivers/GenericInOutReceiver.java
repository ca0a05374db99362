/*
 * Handles an Axis2 request by finding the registered service implementation and the public method
 * whose name matches the operation, binding the SOAP body into that method's first argument and
 * calling it through the object's proxy InvocationHandler. Before the call it fills per-thread
 * ServiceContext state: the transaction and parent node IDs, a copy of the transport headers, and
 * user credentials taken from a WS-Security UsernameToken, a SiteMinder or Basic header, or JMS
 * headers. The result is serialized into a response envelope, with any outgoing attachments and
 * MTOM or SwA enabled, and is wrapped in a "<method>Response" element unless the service is bare
 * or REST. Any failure becomes an AxisFault, with a detail element when the exception type is
 * declared by the method. The thread-local context is always cleared when the call ends.
 */
package com.cisco.framework.axis2.receivers;

import com.cisco.framework.ExceptionUtils;
import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.Service;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.ServiceException;
import com.cisco.framework.TransactionContext;
import com.cisco.framework.UniqueIDGenerator;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.attachment.Attachment;
import com.cisco.framework.attachment.AttachmentHandler;
import com.cisco.framework.axis2.databinding.DataBindingProcessor;
import com.cisco.framework.axis2.databinding.DataBindingProcessorFactory;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ServiceMeta;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;

import org.apache.axiom.attachments.ByteArrayDataSource;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.impl.dom.NamespaceImpl;
import org.apache.axiom.om.util.Base64;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisEngine;
import org.apache.axis2.i18n.Messages;
import org.apache.axis2.receivers.AbstractMessageReceiver;
import org.apache.axis2.transport.http.TransportHeaders;
import org.apache.axis2.util.Loader;
import org.apache.axis2.util.MessageContextBuilder;
import org.apache.axis2.util.XMLUtils;
import org.apache.log4j.Logger;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.processor.UsernameTokenProcessor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The "InOut" Message Receiver class. This is a generic InOutReceiver class
 * which locates the service implementation through the service registry,
 * binds the incoming payload and invokes the implementation through its
 * proxy invocation handler.
 */

public class GenericInOutReceiver extends AbstractMessageReceiver 
{
    private static Logger log = Logger.getLogger(GenericInOutReceiver.class);
    
    public void invokeBusinessLogic(MessageContext msgContext)
            throws AxisFault {

        // The outgoing context is derived from the incoming one, so both share the same operation
        // context.
        MessageContext outMsgContext = MessageContextBuilder
                .createOutMessageContext(msgContext);

        // To keep back pointers correct
        outMsgContext.getOperationContext().addMessageContext(outMsgContext);

        // The two-argument overload fills the outgoing envelope; when it throws, nothing is
        // replicated or sent from here.
        invokeBusinessLogic(msgContext, outMsgContext);

        // State is replicated only after the business logic succeeds and before the reply leaves.
        replicateState(msgContext);

        AxisEngine.send(outMsgContext);

    }

    /**
     * Runs the pipeline for one message; a null outMessage marks an in-only call that produces no
     * response envelope.
     */
    public void invokeBusinessLogic(MessageContext inMessage,
                                    MessageContext outMessage) throws AxisFault {
    	
		 log.debug("Enter GenericReceiver::invokeBusinessLogic invoked for Service [" + inMessage.getAxisService().getName() +"], Operation [" + inMessage.getAxisOperation().getSoapAction() + "]");
        // Declared outside the try so the catch blocks can pass it to makeAxisFault; it stays null
        // if the failure happens before the method is resolved, and then the fault gets no detail.
        Method method = null;
        try {
            //Check for the transaction IDs
            processTransactionID(inMessage);
            // Credentials must be on the transaction context before the implementation object is
            // obtained, because makeNewServiceObject passes them to the service locator.
            processUserCredentials(inMessage);
            // get the implementation class for the Web Service
            Object obj = this.getTheImplementationObject(inMessage);
            AxisService service = inMessage.getAxisService();
            AxisOperation op = inMessage.getOperationContext()
                    .getAxisOperation();
            method = this.getServiceMethod(inMessage);
            Class[] inputParams = method.getParameterTypes();
            Object[] params = null;
            // When the service parameter doclitBare is the string "true", payloads are read and
            // written without a wrapper element.
            Parameter generateBare = service
                    .getParameter("doclitBare");
            
            ServiceMeta meta = ServiceRegistryManager
            						.getServiceMeta(service.getName());

            // The flag is true only for a "true" value in any letter case, so a null setting
            // disables validation.
            boolean enableSchemaValidation = "true".equalsIgnoreCase(meta.getEnableSchemaValidation());

            // Only params[0] is ever bound from the body; any further argument slots remain null.
            if (inputParams.length > 0) {
                Class inputType = FrameworkUtils.getFirstActualClass(method, FrameworkUtils.genericType.INPUTTYPE);
                DataBindingProcessor dbp = DataBindingProcessorFactory.getDataBindingProcessor(inputType,(String)inMessage.getProperty("messageType"),inMessage.getAxisService().getName());
                params = new Object[inputParams.length];
                // Attachments are inspected only when the message carries content IDs, and the
                // implementation object must then implement Service to receive them.
                if (inMessage.getAttachmentMap().getContentIDList().size() > 0)
                {
                	AttachmentHandler attachments = AttachmentHandler.createAttachmentHandler(inMessage.getEnvelope().getBody().getFirstElement(), inMessage);
                	if (!attachments.isEmpty())
                		((Service)obj).setIncomingAttachments(attachments);
                }
                // In bare or REST mode the body's first element is the payload itself; otherwise
                // it is a wrapper, and the payload is its first child.
                if ((generateBare != null && "true".equals(generateBare.getValue())) || inMessage.isDoingREST()) 
                {
                    log.debug("GenericReceiver::invokeBusinessLogic - Service [" + inMessage.getAxisService().getName() +"], Operation [" + inMessage.getAxisOperation().getSoapAction() + "] isDoingRest = true");
                    params[0] = dbp.fromOM(inMessage.getEnvelope().getBody().getFirstElement(), inputType, null,enableSchemaValidation,inMessage.getAxisService().getName());
                } else {
                    log.debug("GenericReceiver::invokeBusinessLogic - Service [" + inMessage.getAxisService().getName() +"], Operation [" + inMessage.getAxisOperation().getSoapAction() + "] isDoingRest = false");
                    params[0] = dbp
                            .fromOM(
                                    inMessage.getEnvelope().getBody()
                                            .getFirstElement().getFirstElement(),
                                    inputType, null,enableSchemaValidation,inMessage.getAxisService().getName());
                }
            }

            // The implementation object must be a java.lang.reflect.Proxy; the handler is called
            // directly rather than invoking the method on the object.
            InvocationHandler handler = Proxy.getInvocationHandler(obj);
            Object result = handler.invoke(obj, method, params);

            // For in-only calls the result is discarded, but the finally block still clears the
            // ServiceContext.
            if (outMessage == null) //in-Only operation
            {
            	
            	log.debug("GenericReceiver::invokeBusinessLogic - Service [" + inMessage.getAxisService().getName() +"], Operation [" + inMessage.getAxisOperation().getSoapAction() + "] operationType = inOnly");
                return;
            }

            SOAPFactory fac = getSOAPFactory(inMessage);

            SOAPEnvelope envelope = fac.getDefaultEnvelope();

            OMElement bodyContent = null;
            // For robust in-only exchanges the method's result is ignored and the reply is an
            // empty element named after the outgoing message in the sdf namespace.
            if ("http://www.w3.org/ns/wsdl/robust-in-only".equals(op
                    .getMessageExchangePattern())) {
                //Robust In-Only so need to send an empty response back, similar to inOut
                OMNamespace sdfns = new NamespaceImpl("http://www.cisco.com/sdf", "sdf");
                log.debug("GenericReceiver::invokeBusinessLogic - Service [" + inMessage.getAxisService().getName() +"], Operation [" + inMessage.getAxisOperation().getSoapAction() + "] operationType = robustIn");
                OMElement bodyChild = fac.createOMElement(outMessage.getAxisMessage().getName(), sdfns);
                envelope.getBody().addChild(bodyChild);
                outMessage.setEnvelope(envelope);
                return;
            }

 
            log.debug("GenericReceiver::invokeBusinessLogic - Service [" + inMessage.getAxisService().getName() +"], Operation [" + inMessage.getAxisOperation().getSoapAction() + "] operationType = InOut");
            OMElement resObject = null;
            // An in-out operation that returns null is turned into a fault instead of an empty
            // body.
            if(result==null){
                log.error("Response payload is null for service ["+ inMessage.getAxisService().getName() +"] , operation [" + inMessage.getAxisOperation().getSoapAction() + "]");
                throw AxisFault.makeFault(new RuntimeException("Response payload is null"));
            }
            // The serializer is picked from the runtime class of the result, which may differ from
            // the processor used to bind the input.
            DataBindingProcessor dbp = DataBindingProcessorFactory.getDataBindingProcessor(result.getClass(),(String)inMessage.getProperty("messageType"),inMessage.getAxisService().getName());
            Service serviceResult = (Service)obj;
            AttachmentHandler attachments = serviceResult.getOutgoingAttachments();
            // Every attachment the service registered is added to the outgoing message under its
            // own key before the result is serialized, so the serializer can refer to those keys.
            if ( !attachments.isEmpty() )
            { 
            	Set keySet = attachments.getKeys();
            	Iterator itr = keySet.iterator();
            	String key = null;
            	while(itr.hasNext()) 
	    		{
	    			key = (String)itr.next();	    			
	    			log.debug("Adding attachment for the key - " + key);
	    			Attachment attach = attachments.getAttachment(key);
	    			// Byte-array data is wrapped in a DataHandler; any other data is expected to
	    			// already be a DataHandler.
	    			outMessage.addAttachment(key, attach.isByteArray()
	    					? new DataHandler(new ByteArrayDataSource((byte[])attach.getData())) : (DataHandler)attach.getData());
	    		}            	
            	// This overload receives the attachments and the MTOM flag so the serialized
            	// payload can refer to them.
            	resObject = dbp.toOM(result,false, inMessage.getAxisService().getName(), attachments,outMessage.isDoingMTOM());
            	//If there are outgoing attachments, MTOM or swa must be enabled
            	if (outMessage.isDoingMTOM()) 
            	{
            		// Attachments need a transport encoding: MTOM when the message already uses
            		// it, otherwise SOAP with Attachments.
            		outMessage.getOptions().setProperty("enableMTOM","true");
            	}else{
            		outMessage.getOptions().setProperty("enableSwA","true");
            	} 
            }else 
            {
            	resObject = dbp.toOM(result,false,inMessage.getAxisService().getName());
            }
            
            // Mirrors the input choice, but REST mode is read from the outgoing message here.
            if ((generateBare != null && "true".equals(generateBare
                    .getValue()))|| outMessage.isDoingREST()) {
                envelope.getBody().addChild(resObject);
            } else {
                OMNamespace wrapperNS = resObject.getNamespace();
                // For a method named getOrder the wrapper becomes getOrderResponse, in the same
                // namespace as the serialized result.
                bodyContent = fac.createOMElement(method.getName()+"Response", wrapperNS);
                // put the in element to the soap body
                bodyContent.addChild(resObject);
                envelope.getBody().addChild(bodyContent);
            }

            outMessage.setEnvelope(envelope);
        }
        catch (ServiceException se) {
            // A ServiceException is tagged with the service name and is not logged here, unlike
            // other throwables.
            se.setServiceName( inMessage.getAxisService().getName()); 
            throw makeAxisFault(inMessage, se, method);
        }catch (Throwable e) {
            log.error("Error invoking the service ["+ inMessage.getAxisService().getName() +"] , operation [" + inMessage.getAxisOperation().getSoapAction() + "]", e);
            throw  makeAxisFault(inMessage,e,method);
        } finally {
            // Clear the thread-local service context
            ServiceContext.cleanup();
        }
        // Reached only on the full in-out path; the in-only and robust in-only returns skip this
        // log line.
        log.debug("Exit GenericReceiver::invokeBusinessLogic invoked for Service [" + inMessage.getAxisService().getName() +"], Operation [" + inMessage.getAxisOperation().getSoapAction() + "]");
    }

    /**
     * Always returns a fault for t; a detail element is added only when t's class is declared by
     * the method and the service has a target namespace.
     */
    private AxisFault makeAxisFault(MessageContext inMessage, Throwable t,
                                    Method method) {
        AxisFault fault = AxisFault.makeFault(t);

        try {
            OMNamespace messageNameSpace = null;
            if (method != null && method.getExceptionTypes() != null) {
                Class[] classes = method.getExceptionTypes();
                for (int i = 0; i < classes.length; i++) {
                    // Matching is by exact class name, so a subclass of a declared exception does
                    // not match and gets no detail.
                    if (classes[i].getName().equals(t.getClass().getName())) {
                        if (inMessage.getAxisService() != null
                                && inMessage.getAxisService()
                                .getTargetNamespace() != null) {
                            messageNameSpace = new NamespaceImpl(inMessage.getAxisService()
                                    .getTargetNamespace(), inMessage.getAxisService()
                                    .getTargetNamespacePrefix());
                        }
                        break;
                    }
                }
            }
            // Errors raised while building the detail are swallowed below, so the caller still
            // receives the plain fault.
            if (messageNameSpace != null) {
                fault.setDetail(ExceptionUtils.toOM(t, messageNameSpace));
            }
        }
        catch (Throwable e) {
            //ignore - fault will not get a detail
        }

        return fault;
    }

    /**
     * Asks the service locator for an instance using the registered service name and the
     * credentials already stored on the thread's transaction context; any exception, including a
     * missing registry entry, is rethrown as an AxisFault.
     */
    protected Object makeNewServiceObject(MessageContext msgContext)
            throws AxisFault {
        try {
            AxisService service = msgContext.getAxisService();
            ServiceMeta meta = ServiceRegistryManager
                    .getServiceMeta(service.getName());
            if (meta == null) {
                throw new AxisFault(Messages.getMessage(
                        "paramIsNotSpecified", "ServiceMeta"));
            }

            return FrameworkServiceLocator.getInstance().getService(
                    meta.getServiceName(),
                    ServiceContext.getTransactionContext().getUserCredentials());
        }
        catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
    }

    /**
     * Saves the current message context and the context class loader, then makes msgContext
     * current; the class loader itself is not changed.
     */
    protected ThreadContextDescriptor setThreadContext(
            MessageContext msgContext) {
        ThreadContextDescriptor tc = new ThreadContextDescriptor();
        tc.oldMessageContext = (MessageContext) MessageContext.currentMessageContext.get();
        ClassLoader contextClassLoader = Thread.currentThread()
                .getContextClassLoader();
        tc.oldClassLoader = contextClassLoader;
        MessageContext.setCurrentMessageContext(msgContext);

        return tc;
    }

    /**
     * Only the message context is put back; the class loader saved in tc is not used here.
     */
    protected void restoreThreadContext(ThreadContextDescriptor tc) {
        //restore the old message context.
        MessageContext.currentMessageContext.set(
                tc.oldMessageContext);
    }


    /**
     * Loads the registered implementation class by name and returns the first public method whose
     * name equals the operation's local name, or null if none matches.
     */
    protected Method getServiceMethod(MessageContext inMessage) throws Exception {

        Method currentMethod = null;
        AxisService service = inMessage.getAxisService();
        ServiceMeta meta = ServiceRegistryManager
                .getServiceMeta(service.getName());
        Class implClass = Loader.loadClass(meta.getClassName());
        AxisOperation op = inMessage.getOperationContext()
                .getAxisOperation();
        if (op == null) {
            // when the soap-action has not mapped to a given operation.
            throw new AxisFault(
                    "Operation is not located, if this is doclit style the SOAP-ACTION " +
                            "should specified via the SOAP Action to use the RawXMLProvider");
        }

        // For an operation QName {ns}createOrder the method looked for is createOrder; parameter
        // types are not compared, so with overloads the first match in getMethods order wins.
        String methodName = op.getName().getLocalPart();
        Method[] methods = implClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            // search for the given service method
            if (methods[i].getName().equals(methodName)) {
                currentMethod = methods[i];
                break;
            }
        }
        return currentMethod;

    }

    //Look for the TransactionID SOAP Header and if there is one and the ServiceContext
    //does not have a transaction ID then set the transaction ID on the ServiceContext.
    //Also if there is no transactionID on the ServiceContext then create one.
    protected void processTransactionID(MessageContext inMessage){
    	String transactionID = null;
        String parentNodeId = null;
    	OMElement tranEl = null;
        OMElement pnodEl = null;
        // Without a SOAP header both elements stay null and the transport headers are used
        // instead.
        if(inMessage.getEnvelope().getHeader()!=null){
         tranEl = inMessage.getEnvelope().getHeader().getFirstChildWithName(new QName("http://www.cisco.com/sdf", "TransactionID", "sdf"));
        pnodEl = inMessage.getEnvelope().getHeader().getFirstChildWithName(new QName("http://www.cisco.com/sdf", "ParentNodeId", "sdf")); 
        }  

    	// A non-empty SOAP TransactionID takes priority, and the parent node ID is then read only
    	// from the SOAP header as well.
    	if(tranEl != null && tranEl.getText().length() > 0)
    	{
    		transactionID = tranEl.getText();
            if ( pnodEl != null && pnodEl.getText().length() > 0 )
                parentNodeId = pnodEl.getText();
    	}else {
            // The TRANSPORT_HEADERS property is used only when it is a Map; a missing or other
            // value leaves both IDs null.
            Object  headers = inMessage.getProperty("TRANSPORT_HEADERS");
            if(headers instanceof Map){
                transactionID = (String)((Map)headers).get("TransactionID");
                parentNodeId = (String)((Map)headers).get( "ParentNodeId" );
            }else {
                log.warn("Not able to retrieve the transport headers. Ignoring");
            }
        }
        // An ID already present on the thread is kept; the incoming one only fills an empty slot.
        if(ServiceContext.getTransactionID()==null && transactionID !=null && !"".equals(transactionID)) {
            ServiceContext.setTransactionID(transactionID);
        } 
        
        // The parent node ID is set whenever none is present, even when the value found is null.
        if (ServiceContext.getParentNodeId() == null ) {
        	ServiceContext.setParentNodeId(parentNodeId);
        }
            
    	// When no ID came from the headers or the thread, a newly generated one is used, so every
    	// call leaves with a non-empty transaction ID.
    	transactionID = ServiceContext.getTransactionID();
    	if(transactionID==null || "".equals(transactionID)) {
            ServiceContext.setTransactionID(UniqueIDGenerator.getID());
        }
    	
    	    	
    	//Copies the incoming transport headers into a map on the transaction context
    	HashMap map = new HashMap();
        // Every entry of the transport headers is put into a new HashMap; a missing property
        // leaves the stored map empty.
        Map headers = (Map)inMessage.getProperty("TRANSPORT_HEADERS");
        if ( headers != null ){
	        Iterator itr = headers.keySet().iterator();
	    	while(itr.hasNext()) {
	    			String key = (String)itr.next();
	    			map.put(key, headers.get(key));
	    	}
        }
    	ServiceContext.getTransactionContext().setProperty("TRANSPORT_IN_HEADERS", map);
   }
    //Retrieve the Security Information Username/Password from a WS-Security UsernameToken,
    //the SiteMinder user or HTTP Basic Authorization header, or the JMS headers.
    protected void processUserCredentials(MessageContext inMessage){
        // Credential handling is skipped entirely when the service parameter useRampart is "true".
        AxisService service = inMessage.getAxisService();
        Parameter useRampartParam = service.getParameter("useRampart");

        if(useRampartParam == null || !"true".equals(useRampartParam.getValue())){
            SOAPEnvelope soapEnvelope = inMessage.getEnvelope();
            SOAPHeader header = soapEnvelope.getHeader();
            OMElement securityHeaderOM = null;
            if (header != null) {
                // Looks for the WS-Security Security header by its namespace and local name.
                securityHeaderOM = header.getFirstChildWithName(new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security"));
            }

            if (securityHeaderOM != null) {
                try {
                       // The header is converted to DOM because the UsernameTokenProcessor works
                       // on DOM Elements.
                       Element securityHeaderDOM = XMLUtils.toDOM(securityHeaderOM);

                        NodeList list = securityHeaderDOM.getChildNodes();
  
                        int len = list.getLength();
                        for (int i = 0; i < len; i++) {
                            Node elem = list.item(i);
                            if (elem.getNodeType() == Node.ELEMENT_NODE) {
                                QName el = new QName(elem.getNamespaceURI(), elem.getLocalName());
                                // Only UsernameToken children are handled, each with a freshly
                                // loaded and created password callback handler.
                                if (el.equals(WSSecurityEngine.usernameToken)) {
                                    String callback = "com.cisco.framework.axis2.security.PasswordCallbackHandler";
                                    CallbackHandler cbHandler = null;
                                    Class cbClass = null;
                                    try {
                                        cbClass = Loader.loadClass(callback);
                                    } catch (ClassNotFoundException e) {
                                        throw new WSSecurityException(
                                                "WSHandler: cannot load password callback class: " + callback, e);
                                    }
                                    try {
                                        cbHandler =
                                                (CallbackHandler) cbClass.newInstance();
                                    } catch (Exception e) {
                                        throw new WSSecurityException(
                                                "WSHandler: cannot create instance of password callback: " +
                                                        callback, e);
                                    }

                                    UsernameTokenProcessor utProcessor = new UsernameTokenProcessor();

                                    // The token is checked through the callback handler; this
                                    // branch does not store any credentials on the transaction
                                    // context.
                                    utProcessor.handleUsernameToken((Element)elem, cbHandler);



                                }
                            }
                        }
                    } catch(Exception ex){
                        log.error("Error Processing security header", ex);
                        // Any failure is rethrown as an unchecked SecurityException, which the
                        // caller's Throwable catch turns into an AxisFault.
                        throw new SecurityException("Error Processing security header", ex);
                    }
            }else{
                String userName = null;
                String password = null;
                //Check if JMS
                if("jms".equals(inMessage.getIncomingTransportName())){
                    HashMap headers = (HashMap)inMessage.getProperty("TRANSPORT_HEADERS");
                    if(headers.get("userName")!=null){
                     userName = (String)headers.get("userName");
                     password = (String)headers.get("password");
                    }else if(headers.get("Username")!=null){
                     userName = (String)headers.get("Username");
                     password = (String)headers.get("Password");
                    }else{
                     userName = "anonymous";
                    }
                }else{
	                // Over HTTP the headers must be TransportHeaders; a SiteMinder user header
	                // wins and supplies no password.
	                TransportHeaders headers = (TransportHeaders)inMessage.getProperty("TRANSPORT_HEADERS");
	                String smUser = (String)headers.get("sm_http_user");
	                if(smUser !=null ){
	                    userName = smUser;
	                }else{
	                    String authHeader = (String)headers.get("authorization");
	                    if(authHeader !=null ){
	                        // Only the Basic scheme is decoded; any other scheme leaves both
	                        // userName and password null.
	                        StringTokenizer st = new StringTokenizer(authHeader);
	                        if(st.hasMoreTokens()){
	                            String basic = st.nextToken();
	                            if(basic.equalsIgnoreCase("Basic")){
	                                // A header holding only the word Basic makes nextToken throw,
	                                // which the caller reports as a fault.
	                                String credentials = st.nextToken();
	                                String userPass = new String(Base64.decode(credentials));
	                                // The split is at the first colon, so a decoded value of
	                                // user:pa:ss gives userName user and password pa:ss; with no
	                                // colon both stay null.
	                                int p = userPass.indexOf(":");
	                                if(p != -1 ){
	                                    userName= userPass.substring(0,p);
	                                    password=userPass.substring(p+1);
	                                }
	                            }
	                        }
	                    }else{
	                        userName = "anonymous";
	                    }
	                }
                }
                // A missing password becomes an empty string, while userName may still be null.
                if (password==null) password = "";

                // The credentials stored here are the ones makeNewServiceObject passes to the
                // service locator.
                UserCredentials userCredential = new UserCredentials();
                userCredential.setUserName(userName);
                userCredential.setPassword(password);
                TransactionContext transactionContext = ServiceContext.getTransactionContext();
                transactionContext.setUserCredentials(userCredential);
            }
        }
    }
}
