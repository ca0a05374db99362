/*
 * STAND-IN for the EJB container's part for message-driven beans, which can't be had here:
 * it creates each bean by class name, hands it a MessageDrivenContext, calls ejbCreate, and
 * delivers the messages of the bean's queue (those its message selector picks) to onMessage,
 * one at a time, on a client-acknowledge session; ejbRemove when the container stops. The
 * context offers none of the container's services.
 */
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MessageListener;
import javax.jms.Session;

public class EjbContainer {

	private static Connection connection;
	private static List beans = new ArrayList();

	public static synchronized void deploy(ConnectionFactory factory, String beanClass, Destination queue,
			String selector) throws Exception {
		if (connection == null) {
			connection = factory.createConnection();
			connection.start();
		}
		MessageDrivenBean bean = (MessageDrivenBean) Class.forName(beanClass, true,
				Thread.currentThread().getContextClassLoader()).newInstance();
		bean.setMessageDrivenContext((MessageDrivenContext) Proxy.newProxyInstance(
				MessageDrivenContext.class.getClassLoader(), new Class[] {MessageDrivenContext.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						throw new UnsupportedOperationException("No container service: " + method.getName());
					}
				}));
		bean.getClass().getMethod("ejbCreate").invoke(bean);
		// Messages are acknowledged here only if the bean calls acknowledge itself, whereas an EJB
		// container acknowledges them for the bean.
		Session session = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
		session.createConsumer(queue, selector).setMessageListener((MessageListener) bean);
		beans.add(bean);
	}

	public static synchronized void stop() throws Exception {
		if (connection != null) {
			connection.close();
			connection = null;
		}
		for (Iterator itr = beans.iterator(); itr.hasNext();) {
			((MessageDrivenBean) itr.next()).ejbRemove();
		}
		beans.clear();
	}
}
