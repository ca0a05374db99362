/*
 * Linked-list queue whose consumer can wait until enough elements arrive. head is a sentinel whose
 * next is the oldest element, and tail is a holder whose next points at the newest. enqueue links
 * at the back and counts in a Size object that doubles as the wait monitor, notifying once the
 * count reaches queueMaxSize. dequeueAll waits up to queueTimeOut milliseconds when fewer are
 * queued, then removes as many elements as it counted and returns them in order.
 */
package com.cisco.management.notif;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class SynchronizedQueue {

	public static final Logger logger = Logger.getLogger(SynchronizedQueue.class);
	private static class ListElement {

		public Object value;

		/**
		 * Volatile so a link set under one lock is seen by readers holding another.
		 */
		public volatile ListElement next;

		public ListElement() {
		}

		public ListElement(Object o) {
			this.value = o;
		}
	}
	
	/**
	 * Mutable counter used both for the count and as the monitor for wait and notify, so the queue
	 * must keep the same instance.
	 */
	private static class Size {
		
		private volatile int size = 0;

		public Size() {
		}
		
		public int increment(){
			return ++size;
		}
		
		public void decrement(){
			--size;
		}
		
		public int getSize(){
			return size;
		}
		
		public void setSize(int s){
			this.size = s;
		}
	}

	private ListElement head;

	private ListElement tail;

	private Size queueSize;
	
	private int queueMaxSize;
	
	private long queueTimeOut;

	public SynchronizedQueue() {
		queueSize = new Size();
		// Defaults: wake the consumer after a single element and wait at most 1 ms.
		queueMaxSize = 1;
		queueTimeOut = 1;
		head = new ListElement();
		tail = new ListElement();
		// Placeholder so the first enqueue has a node to lock and link from; it is never reachable
		// from head.
		tail.next = new ListElement();
	}

	public void enqueue(Object o) {
		logger.debug("Enter: SynchronizedQueue::enqueue");
		
		ListElement le = new ListElement(o);
			synchronized (le) {
				synchronized (head) {
						// On an empty queue the new node becomes the front, and it is still linked
						// after the current last node below.
						if (head.next == null)
							head.next = le;
						// Locks the current last node while le is linked after it and becomes the
						// new last.
						synchronized (tail.next) {
							tail.next.next = le;
							tail.next = le;		
						}
					}
					synchronized (queueSize){
							queueSize.increment();
							// Reaching the threshold wakes one waiting consumer, e.g. with
							// queueMaxSize 3 the third enqueue notifies.
							if(queueSize.getSize()>=queueMaxSize)
								queueSize.notify();
					}
				}
	logger.debug("Exit: SynchronizedQueue::enqueue");
	}

	
	private Object dequeue() {
		logger.debug("Enter: SynchronizedQueue::dequeue");
		Object o;
		
			synchronized (head) {
				if (head.next == null && head.next == null) {
					return null;
				}
				o = head.next.value; 
				head.next.value = null;
				synchronized (head.next) {
					// Unlinks the front under its own lock, and the size drops in step.
					head.next = head.next.next;
					queueSize.decrement();
				}
			}
			
		
			
		logger.debug("Exit: SynchronizedQueue::dequeue");	
		return o;
		
		
	}

	public void notifySize(){
		
		synchronized (queueSize){
			queueSize.notifyAll();
		}
	}
	
	public Collection dequeueAll() {
		logger.debug("Enter: SynchronizedQueue::dequeueAll");
		ArrayList list = new ArrayList();
		
		synchronized (queueSize) {
			
			int sizeQ = queueSize.getSize();
			try{
				if(sizeQ < queueMaxSize) {
					if(logger.isDebugEnabled()) {
						logger.debug("Executing: SynchronizedQueue::dequeueAll. Thread wait for "+queueTimeOut+" ms. Current Time : "+System.currentTimeMillis()+" Queue Size: " +queueSize.getSize());
					}
					// Wakes on notify, notifySize or the timeout, whichever comes first; an
					// interrupt is swallowed and the current count is used.
					queueSize.wait(queueTimeOut);
					if(logger.isDebugEnabled()) {
						logger.debug("Executing: SynchronizedQueue::dequeueAll. Thread wakeup at Current Time : "+System.currentTimeMillis()+" Queue Size: " +queueSize.getSize());
					}
				}
				sizeQ = queueSize.getSize();
			} catch (InterruptedException ie) {
			}			
			
			logger.debug("Executing: SynchronizedQueue::dequeueAll. QueueSize: " +sizeQ);
			int count = 0;
			// Removes exactly the count read after the wait, so elements added meanwhile wait for
			// the next call; null results are not added.
			while (++count <= sizeQ) { 
				Object obj = dequeue();
				if (obj != null) {
					list.add(obj);
				}
			}
		}		
		logger.debug("Exit: SynchronizedQueue::dequeueAll");
		return list;
	}
	
	public Object peek() {
		Object o = null;
		synchronized (head) {
			if (head.next != null)
				o = head.next.value;
		}
		return o;
	}

	public boolean isEmpty() {
		return head.next == null;
	}
	
	public int size() {
		return queueSize.getSize();
	}
	/**
	 * Clears the objects in the Queue during Graceful shutdown
	 */
	public void removeAll(){
		synchronized (head) {
			synchronized (tail.next) {				
				// Drops every element by unlinking them from head and resetting the count to 0.
				head.next = null;
				tail.next.value = null;
				queueSize.setSize(0);
			}
		}
	}

	public int getQueueMaxSize() {
		return queueMaxSize;
	}

	public void setQueueMaxSize(int maxSize) {
		this.queueMaxSize = maxSize;
	}

	public long getQueueTimeOut() {
		return queueTimeOut;
	}

	public void setQueueTimeOut(long queueTimeOut) {
		this.queueTimeOut = queueTimeOut;
	}
}
