package com.fenreren.support.net.ssl;

import com.fenreren.support.pool.RecycleWeakReference;
import com.fenreren.support.pool.WeakReferenceClose;

import java.io.IOException;

/**
 * Close function for <code>SSLContext</code>
 */
public class SSLContextClose implements WeakReferenceClose<AbstractSSLContext>{

	/**
	 * Runs when a collected context is recycled. It uses the ID saved in the reference because the
	 * context object is gone. Close failures are ignored.
	 */
	@Override
	public void close(RecycleWeakReference<AbstractSSLContext> ref) {
		// Cast to know the context identifier
		SSLContextWeakReference sslref = (SSLContextWeakReference)ref;
		try {
			// Calls native close
			SSLContextSupport.closeContext(sslref.ctxID);
		} catch (IOException e) {
		}
	}

}
