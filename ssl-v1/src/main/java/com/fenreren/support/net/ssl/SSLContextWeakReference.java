package com.fenreren.support.net.ssl;

import com.fenreren.support.pool.RecycleWeakReference;

/****
 * Weak reference to an <code>AbstractSSLContext</code>, adding the context identifier (<code>ctxID</code>)
 * for the close of the native context at recycle.
 */
public class SSLContextWeakReference extends RecycleWeakReference<AbstractSSLContext> {
	/**
	 * Context identifier
	 */
	public int ctxID = 0;

	/**
	 * @param ctx SSL context
	 */
	public SSLContextWeakReference(AbstractSSLContext ctx) {
		super(ctx);
		// The ID is copied while the context is still reachable, because the close runs after the
		// referent is gone.
		this.ctxID = ctx.getClientContextID();
	}
}
