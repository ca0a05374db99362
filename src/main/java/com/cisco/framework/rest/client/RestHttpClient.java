package com.cisco.framework.rest.client;

import com.cisco.framework.ServiceException;
import com.cisco.framework.rest.core.BasicResponseHolder;
import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;
import com.cisco.framework.rest.core.RemoteRestException;
import com.cisco.framework.rest.core.RequestHolder;
import com.cisco.framework.rest.core.ResponseHolder;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.DataTypeHandlerFactory;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.log4j.Logger;

/**
 * Builds and runs one commons-httpclient request per call. intializeMethodFromParam creates the
 * HttpMethod from the verb and sets its headers, body and URL into the shared method field, and
 * executeHttpMethod must come next to run it and map the response. A 2xx reply becomes null, a
 * ResponseHolder or an object decoded by a DataTypeHandler; any other status ends in an exception.
 * The connection is released after each call, except when a ResponseHolder is returned, in which
 * case it is released when that holder's stream is closed.
 */
public class RestHttpClient {
	
	/**
	 * Used only for debug output of the response content type, encoding and headers.
	 */
	private static Logger logger = Logger.getLogger(SDFRestClient.class);
	
	/**
	 * Set by intializeMethodFromParam and set to null once released, so each execute needs a fresh
	 * initialise call before it.
	 */
	private HttpMethod method;
	
	private String serviceName;
	
	/**
	 * True only while a returned ResponseHolder's stream owns the connection; closeStream clears
	 * it.
	 */
	private boolean isDelayedClosed = false;
	
	/**
	 * Kept as text and parsed only in executeHttpMethod; null leaves the HttpConnectionParams
	 * default in place.
	 */
	private String httpConnectionTimeout = null;
	private String httpSoTimeout = null;
	
	
	
	/**
	 * serviceName appears in ServiceException messages and is passed to DataTypeHandlerFactory.
	 */
	RestHttpClient(String aserviceName)
	{
		serviceName = aserviceName;
	}
	
	
	
	/**
	 * Status 500 reads the body as an XML fault, converting JSON bodies first, and throws
	 * RemoteRestException; every other status throws ServiceException "SDF_015" with the code.
	 */
	private void handleStatusCode(String contentType,int statusCode, InputStream stream) throws XMLStreamException,RemoteException,ServiceException {
		
		InputStream localStream = stream;
		if(statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			//parse the fault if any and throw remote exception
			try
			{
				// The badgerfish type also contains "application/json", so it must be tested first
				// or it would take the plain JSON path.
				if(contentType.contains("application/json/badgerfish"))
				{
					localStream = RestSupportUtils.convertJSONBadgerToXML(stream);
				}
				else if(contentType.contains("application/json"))
				{
					localStream = RestSupportUtils.convertJSONToXML(stream);
				}
			}
			catch(Exception e)
			{
				// If conversion fails, localStream still refers to the original stream, so parsing
				// goes ahead on the unconverted body.
				e.printStackTrace();
			}
			
	        // The fault is read without a DTD, so no external entity or DTD is fetched
	        XMLInputFactory xif = XMLInputFactory.newInstance();
	        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	        XMLStreamReader reader = xif.createXMLStreamReader(localStream);
	        StAXOMBuilder builder = new StAXOMBuilder(reader);
	        OMElement fault = builder.getDocumentElement();
	        throw new RemoteRestException(fault);
		}
		else
			throw new ServiceException("SDF_015",serviceName,"Http Status Code:" + String.valueOf(statusCode));
	}
	
	
	
	void setTimeout(String httpConnectionTimeout, String httpSoTimeout)
	{
		this.httpConnectionTimeout = httpConnectionTimeout;
		this.httpSoTimeout = httpSoTimeout;
		
	}
	
	void intializeMethodFromParam(String url,HttpVerb v,RequestHolder h,QueryParameter qp,
			PathParameter pp,HandlerProperties pro,String methodName) throws Exception
	{
		
		method = getMethodFromVerb(v);
		
		// Only POST and PUT with a holder get a body; the charset comes from the properties, e.g.
		// "application/xml; charset=utf-8".
		if(v.isPost() && h!=null)
		{
			((PostMethod)method).addRequestHeader("content-type",h.getContentType() + 
					"; charset=" + pro.getEncoding().toLowerCase());
			// With ClientRequestHolder this is the payload serialised into an in-memory stream, or
			// null.
			InputStream stream = (InputStream) h.getData(InputStream.class, h.getContentType());
			((PostMethod)method).setRequestBody(stream);
		}
		else if(v.isPut() && h!= null)
		{
			((PutMethod)method).addRequestHeader("content-type",h.getContentType()  + 
					"; charset=" + pro.getEncoding().toLowerCase());
			InputStream stream = (InputStream) h.getData(InputStream.class, h.getContentType());
			((PutMethod)method).setRequestBody(stream);
		}
		
		// Each handler property becomes a request header, added after content-type.
		Iterator properties = pro.getProperties();
		while(properties.hasNext())
		{
			String key = (String) properties.next();
			String value = pro.getProperty(key);
			method.addRequestHeader(key,value);
		}
		
		// Example: url "base", methodName "find", one path value "a b" and query q="x y" give
		// "base/find/a%20b?q=x+y".
		String actualUrl = url + "/"+ methodName;
		if(pp != null)
			actualUrl = actualUrl+ convertPathParameter(pp);
		if(qp != null)
			actualUrl = actualUrl + convertQueryParameter(qp);
		
		// The escaped flag means the string is taken as already encoded, as the keys, values and
		// path segments are above.
		method.setURI(new URI(actualUrl,true));
		
	}
	
	/**
	 * Builds "?k1=v1&k2" with UTF-8 URL-encoded keys and values; a null value leaves the bare key
	 * with no '=', and no keys gives "".
	 */
	private String convertQueryParameter(QueryParameter qp) throws IOException
	{
		boolean isfirst = true;
		Iterator it = qp.getKeys();
		StringBuffer buf = new StringBuffer();
		// The '?' is written only when there is at least one key, so an empty QueryParameter adds
		// nothing to the URL.
		if(it.hasNext())
			buf.append('?');
		while(it.hasNext())
		{
			if(!isfirst)
			buf.append("&");
			else
				isfirst = false;
			String key = (String) it.next();
			String value = qp.value(key);
			buf.append(URLEncoder.encode(key, "UTF-8"));
			if(value != null)
			{
				buf.append("=");
				buf.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return buf.toString();
	}
	
	/**
	 * Each path value in index order becomes a "/"-prefixed encoded segment; a count of 0 gives
	 * "".
	 */
	private String convertPathParameter(PathParameter pp) throws IOException
	{
		int count = pp.getCount();
		StringBuffer buf = new StringBuffer();
		for(int i=0;i<count;i++)
		{
			buf.append("/");
			// A space in a path segment is %20, not the '+' of a query
			buf.append(URLEncoder.encode(pp.getIndex(i), "UTF-8").replace("+", "%20"));
		}
		return buf.toString();
	}
	
	/**
	 * Checks GET, POST, DELETE and PUT in that order and returns null when none matches.
	 */
	private HttpMethod getMethodFromVerb(HttpVerb v) {
		
		if(v.isGet())
			return new GetMethod();
		if(v.isPost())
			return new PostMethod();
		if(v.isDelete())
			return new DeleteMethod();
		if(v.isPut())
			return new PutMethod();
		return null;
	}
	
	/**
	 * Reached through ClosableStream.close, and does nothing unless a ResponseHolder still holds
	 * the connection.
	 */
	private void closeStream()
	{
		if(isDelayedClosed)
		{
			method.releaseConnection();
			method = null;
			// A second close finds nothing to release, and a later call releases its own.
			isDelayedClosed = false;
		}
	}
	
	Object executeHttpMethod(Class returnType,HandlerProperties pro,String operationType) throws Exception
	{
		HttpConnectionParams params = new HttpConnectionParams();
		// These locals only take the parsed values; a null timeout string leaves params unchanged.
		int connectionTimeout = -1;
		int soTimeout = -1;
		if(httpConnectionTimeout != null)
		{
			try
			{
				// Text such as "5s" throws NumberFormatException, which is rethrown as
				// ServiceException; the value is in milliseconds, as HttpConnectionParams uses.
				connectionTimeout = Integer.valueOf(httpConnectionTimeout);
				params.setConnectionTimeout(connectionTimeout);
			}
			catch(NumberFormatException format)
			{
				format.printStackTrace();
				throw(new ServiceException("SDF_015",serviceName, "HttpConnectionTimeout not an integer",format));
			}
		}
		if(httpSoTimeout != null)
		{
			try
			{
				soTimeout = Integer.valueOf(httpSoTimeout);
				params.setSoTimeout(soTimeout);
			}
			catch(NumberFormatException format)
			{
				format.printStackTrace();
				throw(new ServiceException("SDF_015",serviceName, "HttpSoTimeout not an integer",format));
			}
		}
		
		HttpClientParams clientParams = new HttpClientParams(params);
		HttpClient client = new HttpClient(clientParams);
		// AuthScope.ANY sends the credentials to any host and realm, and preemptive mode sends
		// them with the first request instead of waiting for a 401 challenge.
		if(pro.getUserName()!=null)
		{
			Credentials defaultcreds = new UsernamePasswordCredentials(pro.getUserName(),pro.getPassword());
			client.getState().setCredentials(AuthScope.ANY,defaultcreds);
			client.getState().setAuthenticationPreemptive(true);
		}
		try
		{		
			int statusCode = client.executeMethod(method);
			Header contenttypeHeader = method.getResponseHeader("content-type");
			String encoding = null;
			String content = null;
			// A header whose value is null returns null, and the finally block still releases the
			// connection; a missing header is treated as application/xml.
			if(contenttypeHeader != null)
			{
				content = contenttypeHeader.getValue();
				if(content == null)
				{
					return null;
				}
				
				// Example: "text/xml; charset=UTF-8" splits into content "text/xml" and encoding
				// "UTF-8". The charset part starts one character after "charset", so only the text
				// after '=' is kept.
				if(content.contains("charset"))
				{
					int index = content.indexOf("charset");
					String mimeType = content.substring(0, index);
					String charset = content.substring(index + 1);
					
					index = mimeType.indexOf(";");
					if(index > 0)
					{
						mimeType = mimeType.substring(0, index);
					}
					content = mimeType;
					
					index = charset.indexOf("=");
					if(index > 0)
					{
						charset = charset.substring(index + 1);
					}
					encoding = charset.trim();
				}
			}
			else
			{
				content = "application/xml";
			}
			
			// Any status other than 2xx goes to handleStatusCode, which always throws.
			if(statusCode < 200 || statusCode > 299)
			{
				handleStatusCode(content,statusCode,method.getResponseBodyAsStream());
				//throw status code exception
				return null;
			}
			
			// sendOnly ends once the status is 2xx, and the body is never read.
			if( operationType.equals("sendOnly"))
			{
				return null;
			}
			InputStream stream = method.getResponseBodyAsStream();
			if (stream == null)
			{
				return null;
			}
			
			
			// sendRobust treats an empty body as no result, detected by Content-Length "0" or,
			// when that header is absent, by a one-byte probe reading end of stream.
			if(operationType.equals("sendRobust"))
			{
				Header length = method.getResponseHeader("Content-Length");
				if(length != null)
				{
					if (length.getValue().trim().equals("0"))
					{
						stream.close();
						return null;
					}
				}
				else
				{
					PushbackInputStream pstream = new PushbackInputStream(stream,1);
					byte[] tmp = new byte[1];
					int read = pstream.read(tmp);
					if(read == -1)
					{
						pstream.close();
						return null;
					}
					else
					{
						// Pushing the probed byte back lets the handler read the whole body from
						// its start.
						pstream.unread(tmp);
						stream = pstream;
					}
				}
			}
			
			logger.debug("<<Content-Type :" + content);
			logger.debug("<<Encoding : " + encoding);
			
			// True when returnType is ResponseHolder or a supertype, e.g. Object.class, which then
			// receives the raw holder and not a decoded object.
			if(returnType.isAssignableFrom(ResponseHolder.class))
			{
				BasicResponseHolder holder = new BasicResponseHolder();
				logger.debug("<<getting response headers....");
				Header[] headers = method.getResponseHeaders();
				for(Header hdr : headers)
				{
					holder.setProperty(hdr.getName(), hdr.getValue());
					logger.debug("-- key :"+hdr.getName() +" = value:" + hdr.getValue());
				}
				holder.setContentType(content);
				holder.setEncoding(encoding);
				// The wrapper makes closing the holder's stream release the connection through
				// closeStream.
				holder.setData(new ClosableStream(stream));
				// Set before returning so that the finally block leaves the connection open for
				// the caller.
				isDelayedClosed = true;
				return holder;
			}
			// The reply is decoded in the content type the server answered in, e.g. XML for a GET
			// that carried no content type.
			pro.setContentType(content);
			// The handler is chosen from returnType and the content type just stored; no handler
			// gives null.
			DataTypeHandler handler = DataTypeHandlerFactory.getDataType(returnType,pro,serviceName);
			if(handler == null)
			{
				return null;
			}
			return handler.getObjectFromStream(stream,returnType,false);
		}
		finally
		{		
			// Runs on every exit, including the exception from handleStatusCode, and skips release
			// only when a holder took ownership of the connection.
			if(!isDelayedClosed)
			{
				method.releaseConnection();
				method = null;
			}
		}
	}
	
	/**
	 * A non-static inner class, so its close can reach the enclosing client's closeStream and
	 * method.
	 */
	class ClosableStream extends FilterInputStream
	{

		protected ClosableStream(InputStream in) {
			super(in);
		}
		
		public void close() throws IOException
		{
			// Releases the connection first, then closes the wrapped response stream.
			closeStream();
			super.close();
		}
	}

}
