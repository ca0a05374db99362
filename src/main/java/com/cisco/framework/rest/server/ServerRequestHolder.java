/*
 * Wraps a request body stream and decodes it on demand into a requested type. The decoding goes
 * through a DataTypeHandler chosen from that type, the handler properties and the service name.
 * getData first checks that the normalized content type in the handler properties contains the
 * caller's content type. An empty body yields null instead of an object.
 */
package com.cisco.framework.rest.server;

import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.core.RequestHolder;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.DataTypeHandlerFactory;

import java.io.InputStream;
import java.io.PushbackInputStream;

import org.apache.log4j.Logger;

class ServerRequestHolder implements RequestHolder {
    private static Logger log = Logger.getLogger(ServerRequestHolder.class);
    private InputStream stream;
    private HandlerProperties handlerProperties;
    private String serviceName;

    ServerRequestHolder(InputStream inputStream,HandlerProperties handlerProperties,String serviceName)
    {
        this.stream = inputStream;
        this.serviceName= serviceName;
        this.handlerProperties = handlerProperties;
    }
    
    public Object getData(Class type, String contentType)
    throws Exception
    {
        // Delegates with schema validation turned off.
        return getData(type,contentType,false);
    }
    
    public Object getData(Class type, String contentType,boolean enableSchemaValidation)
    throws Exception {
        log.debug("BasicRequestHolder.getData called "
                + "contentType="+contentType+"classtype="+type);

        // Example: a stored "application/json/badgerfish" accepts a request for
        // "application/json", but a stored "application/json" rejects a request for badgerfish.
        if(!handlerProperties.getContentType().contains(contentType)){
            return null;
        }


        DataTypeHandler handler = DataTypeHandlerFactory.getDataType(type, handlerProperties,serviceName);
        if(handler == null){
            return null;
        }
        
        // Peeks at up to 10 bytes to tell an empty body from a real one; an empty body decodes
        // to null. The bytes read are pushed back so the handler sees the full body.
        byte buffer[] = new byte[10];
        PushbackInputStream p = new PushbackInputStream(stream, 10);
        Object response = null;
        try{
            // read returns -1 at end of stream, so an empty body leaves count below 1 and the
            // result null without calling the handler.
            int count = p.read(buffer, 0, 10);
            if(count > 0){
                p.unread(buffer, 0, count);
                response =handler.getObjectFromStream(p, type,enableSchemaValidation);
            }
            return response;
        
        }finally{
            // The pushback stream, and with it the body, is closed after every attempt, including
            // an empty body or an exception. The only exception is when the handler returned that
            // very stream as the result, which then stays open for the caller.
            if(response != p)
            {
                p.close();
            }
        }
    }

    @Override
    public String getContentType() {
        return handlerProperties.getContentType();
    }

    @Override
    public Class getCurrentDataType() {
        return InputStream.class;
    }

}
