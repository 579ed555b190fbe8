package com.fenreren.support.net.ssl;

import com.fenreren.support.pool.RecycleWeakRefPool;
import com.fenreren.support.pool.RecycleWeakRefPoolFeature;
import com.fenreren.support.pool.RecycleWeakRefPoolKernel;

import ej.kf.Kernel;

/****
 * SSLFactory
 * For static creation of internal classes
 */
public class SSLFactory {

	/****
	 * @return a new <code>RecycleWeakRefPool</code> for the SSL contexts.
	 */
	public static RecycleWeakRefPool<AbstractSSLContext> newContextsPool(){
		// In kernel mode the pool owns the close function. An application instead wraps the
		// kernel's pool, so all contexts are recycled in one place.
		if (Kernel.isInKernelMode()) {
			// Kernel side
			return new RecycleWeakRefPoolKernel<AbstractSSLContext>(new SSLContextClose());
			
		} else {
			// Application side get the handle of the pool of the kernel side.
			return new RecycleWeakRefPoolFeature<AbstractSSLContext>(SSLFactory.getKernelPool());
		}
	}
	
	/*****
	 * Returns the kernel reference on the pool of SSL contexts.
	 * 
	 * @return kernel reference on the pool of SSL contexts
	 */
	private static RecycleWeakRefPoolKernel<AbstractSSLContext> getKernelPool() {
		// The pool read after Kernel.enter is the kernel's CONTEXTS_POOL. The cast requires it to
		// be a RecycleWeakRefPoolKernel, as newContextsPool creates in kernel mode.
		Kernel.enter();
		return (RecycleWeakRefPoolKernel<AbstractSSLContext>)AbstractSSLContext.CONTEXTS_POOL;
	}

}
