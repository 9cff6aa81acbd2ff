/*
 * Builds and caches Initializer results for the whole process. discoverAndInitialize reads the
 * provider meta-data. initializeFromMetadata collects the matching Initializer classes into
 * discoveredClasses and builds each one. initializeComponent builds a class only after it has
 * recursively built that class's uncached dependencies, then stores the result of create in
 * initializedComponents. get serves later lookups from that cache under the shared lock, and
 * builds a class on demand when it has no entry yet.
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.tracing.Trace;

/**
 * Runs every Initializer listed in the InitializationProvider metadata once, caching each
 * result by class so later lookups return the same object.
 */
public final class AppInitializer {

	/**
	 * Guards creation of the singleton and every getOrInitialize call, so on-demand builds through
	 * get run one at a time.
	 */
	private static final Object lock = new Object();

	final Context context;
	/**
	 * Holds only classes named in meta-data, so isDiscovered stays false for a class built only
	 * through get or only as a dependency.
	 */
	final Set<Class<? extends Initializer<?>>> discoveredClasses;
	/**
	 * Keyed by Initializer class. A null result from create is still stored, and containsKey then
	 * counts that class as built.
	 */
	final Map<Class<?>, Object> initializedComponents;

	private static volatile AppInitializer instance;

	AppInitializer(Context context) {
		this.context = context.getApplicationContext();
		this.discoveredClasses = new HashSet();
		this.initializedComponents = new HashMap();
	}

	/**
	 * state holds the classes being built along the current recursion path. For a cycle A→B→A, A
	 * enters state, then B enters state. B's dependency A is found in state and throws
	 * IllegalStateException. B's catch wraps that in StartupException, and A's catch wraps it
	 * again, so a cycle reaches the caller as nested StartupExceptions.
	 */
	private <T> T initializeComponent(Class<? extends Initializer<?>> componentClass, Set<Class<?>> state) {
		T result;
		boolean tracing = Trace.isEnabled();
		try {
			if (tracing) {
				Trace.beginSection(componentClass.getSimpleName());
			}
			if (!state.contains(componentClass)) {
				if (!initializedComponents.containsKey(componentClass)) {
					state.add(componentClass);
					try {
						Initializer initializer = (Initializer)componentClass.getDeclaredConstructor().newInstance();
						List dependencies = initializer.dependencies();
						Iterator iterator;
						if (!dependencies.isEmpty() && (iterator = dependencies.iterator()) != null) {
							do {
								if (!iterator.hasNext())
									break;
								Class dependency = (Class)iterator.next();
								// create receives only the context, so a dependency's result is
								// reachable only through this cache. Dependencies that are already
								// cached are simply skipped.
								if(!initializedComponents.containsKey(dependency))
									initializeComponent(dependency, state);
							} while(true);
						}
						result = (T) initializer.create(this.context);
						// Removing the class once it is built lets a diamond work. If B and C both
						// depend on D, D is built under B, and C then finds D cached instead of
						// seeing it in state.
						state.remove(componentClass);
						initializedComponents.put(componentClass, result);
					} catch (Throwable exception) {
						// Any failure is rethrown wrapped, including reflection errors, exceptions
						// from create and a cycle found deeper down.
						throw new StartupException(exception);
					}
				}
				else {
					result = (T) initializedComponents.get(componentClass);
				}
			} else {
				String message = String.format("Cannot initialize %s. Cycle detected.", new Object[]{componentClass.getName()});
				throw new IllegalStateException(message);
			}
		} finally {
			Trace.endSection();
		}
		return result;
	}

	public static AppInitializer getInstance(Context context) {
		// The first caller's context wins; contexts passed on later calls are ignored.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AppInitializer(context);
				}
			}
		}
		return instance;
	}
	void discoverAndInitialize() {
		try {
			Trace.beginSection("Startup");
			ComponentName componentName = new ComponentName(this.context.getPackageName(), InitializationProvider.class.getName());
			PackageManager packageManager = this.context.getPackageManager();
			// Reads the meta-data of InitializationProvider in the app's own package; if it is not
			// declared, NameNotFoundException is rethrown as StartupException.
			ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
			Bundle metadata = providerInfo.metaData;
			this.initializeFromMetadata(metadata);
		} catch (PackageManager.NameNotFoundException exception) {
			throw new StartupException(exception);
		} finally {
			Trace.endSection();
		}
	}

	/**
	 * A key is taken as a class name when its value equals the androidx_startup string; classes
	 * that are not Initializer are skipped without error. A null bundle does nothing.
	 */
	void initializeFromMetadata(Bundle metaData) {
		String startup = this.context.getString(R.string.androidx_startup);
		if (metaData != null) {
			try {
				// One stack is shared by all discovered classes. Each successful build removes its
				// own class, so the stack is empty again between top-level builds.
				Set<Class<?>> stack = new HashSet<>();
				Iterator keyIterator = metaData.keySet().iterator();
				while (keyIterator != null && keyIterator.hasNext()) {
					String key = ((String)keyIterator.next());
					if (startup.equals(metaData.getString(key, null))) {

						Class<?> clazz = Class.forName(key);
						if (Initializer.class.isAssignableFrom(clazz)) {
							discoveredClasses.add((Class<? extends Initializer<?>>)clazz);
						}
					}
				}
				// Classes are built in HashSet order, not meta-data order, so any needed ordering
				// must come from dependencies(). A class already built as a dependency comes back
				// from the cache.
				Iterator discoveredIterator = discoveredClasses.iterator();
				while (discoveredIterator != null && discoveredIterator.hasNext()) {
					Class<? extends Initializer<?>> component = ((Class<? extends Initializer<?>>)discoveredIterator.next());
					initializeComponent(component, stack);
				}
			}
			catch (ClassNotFoundException exception) {
				throw new StartupException(exception);
			}
		}
	}

	<T> T getOrInitialize(Class<? extends Initializer<?>> componentClass) {
		synchronized (lock) {
			T instance = (T)initializedComponents.get(componentClass);
			if (instance == null) {
				instance = (T)initializeComponent(componentClass, new HashSet<>());
			}
			return instance;
		}
	}

	public boolean isDiscovered(Class<? extends Initializer<?>> component) {
		return discoveredClasses.contains(component);
	}

	public <T> T get(Class<? extends Initializer<T>> componentClass) {
		return (T)getOrInitialize(componentClass);
	}
}
