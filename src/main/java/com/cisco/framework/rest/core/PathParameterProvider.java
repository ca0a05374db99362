package com.cisco.framework.rest.core;

/**
 * <p>
 * PathParameter Implementation
 * </p>
 * 
 */
public class PathParameterProvider implements PathParameter {
	String[] token;
	int count;

	
	/**
	 * Instantiates a new path parameter provider.
	 *
	 * @param tokens the tokens
	 */
	public PathParameterProvider(String[] tokens) {
		// The array is kept as given, not copied, and count is fixed here. A null array throws
		// NullPointerException.
		token = tokens;
		count = tokens.length;
	}
	
	/* (non-Javadoc)
	 * @see com.cisco.framework.rest.core.PathParameter#getCount()
	 */
	public int getCount() {
		return count;
	}

	/* (non-Javadoc)
	 * @see com.cisco.framework.rest.core.PathParameter#getIndex(int)
	 */
	public String getIndex(int i) {
		// An index outside 0..count-1 throws ArrayIndexOutOfBoundsException.
		return token[i];
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("PathParameterProvider[count="+count+"]");
		if (count > 0) {
			buf.append("[");
			for (int i=0; i<count; i++) {
				// Every token is followed by a comma, so {"a","b"} prints as
				// PathParameterProvider[count=2][a,b,].
				buf.append(token[i] + ",");
			}
			buf.append("]");
		}
		return buf.toString();
	}

}
