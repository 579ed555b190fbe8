package com.fenreren.support;

import java.util.Hashtable;

/**
 * Resolves an implementation for an interface. The class name comes from the system property whose
 * key is the interface's fully qualified name.
 */
public class DependencyInjectionHelper {

	private static Hashtable Instances = null;

	private static void lazyInitInstances() {
		Instances = new Hashtable();
	}

	public static Object getImplementation(Class contract) {
		return getImplementation(contract, true);
	}

	/**
	 * With singleton set, the first instance for a contract is cached and returned again on later
	 * calls. Without it, a new instance is built on every call and the cache is left alone.
	 * Synchronized, so threads asking for the same contract at once get the same singleton.
	 */
	public static synchronized Object getImplementation(Class contract, boolean singleton) {
		if (Instances == null)
			lazyInitInstances();

		Object impl = Instances.get(contract);
		if ((!singleton) || impl == null) {
			String nativeLayerName = contract.getName();
			String nativeLayerImplName = System.getProperty(nativeLayerName);
			try {
				impl = Class.forName(nativeLayerImplName).newInstance();
			} catch (Throwable e) {
				// A missing property, an unloadable class and a failing constructor all end up
				// here as the same RuntimeException.
				throw new RuntimeException("Can't find native layer for " + nativeLayerName);
			}

			if (!contract.isInstance(impl)) {
				throw new RuntimeException("Implementation (" + nativeLayerImplName
						+ ") designated for " + nativeLayerName + " is not compatible.");
			}

			if (singleton) {
				Instances.put(contract, impl);
			}
		}

		return impl;
	}
}
