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

import initialization.ComponentInitializer;
import initialization.InitializationException;
import initialization.StringResources;

import tracing.SectionTracer;

/**
 * Runs every ComponentInitializer listed in the InitializationProvider metadata once, caching each
 * result by class so later lookups return the same object.
 */
public final class StartupInitializer {

	private static final Object lock = new Object();

	final Context context;
	final Set<Class<? extends ComponentInitializer<?>>> discoveredClasses;
	final Map<Class<?>, Object> initializedComponents;

	/**
	 * Volatile so the double-checked null test in getInstance sees a fully constructed instance
	 * from another thread.
	 */
	private static volatile StartupInitializer instance;

	StartupInitializer(Context context) {
		// Keeps the application context so no short-lived context such as an Activity is held by
		// this process-wide object.
		this.context = context.getApplicationContext();
		this.discoveredClasses = new HashSet();
		this.initializedComponents = new HashMap();
	}

	/**
	 * state holds the classes being built on the current dependency path; meeting one of them
	 * again means the dependencies form a cycle.
	 */
	private <T> T initializeComponent(Class<? extends ComponentInitializer<?>> componentClass, Set<Class<?>> state) {
		T result;
		boolean tracing = SectionTracer.isEnabled();
		try {
			if (tracing) {
				SectionTracer.beginSection(componentClass.getSimpleName());
			}
			if (!state.contains(componentClass)) {
				if (!initializedComponents.containsKey(componentClass)) {
					// Added before the dependencies run and removed only after create succeeds, so
					// a dependency that leads back here hits the cycle check.
					state.add(componentClass);
					try {
						ComponentInitializer instance = (ComponentInitializer)componentClass.getDeclaredConstructor().newInstance();
						List dependencies = instance.dependencies();
						Iterator iterator;
						// Dependencies are built first so create can fetch them from the cache;
						// ones already cached are not rebuilt.
						if (!dependencies.isEmpty() && (iterator = dependencies.iterator()) != null) {
							do {
								if (!iterator.hasNext())
									break;
								Class dependency = (Class)iterator.next();
								if(!initializedComponents.containsKey(dependency))
									initializeComponent(dependency, state);
							} while(true);
						}
						result = (T) instance.create(this.context);
						state.remove(componentClass);
						// Cached even when create returns null; later calls see containsKey and
						// return null without running create again.
						initializedComponents.put(componentClass, result);
					} catch (Throwable exception) {
						// Any failure is wrapped here, including a cycle IllegalStateException
						// thrown by a nested dependency, so only a cycle on the top-level class
						// arrives unwrapped.
						throw new InitializationException(exception);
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
			SectionTracer.endSection();
		}
		return result;
	}

	/**
	 * Only the first caller's context is used; later arguments are ignored once the instance
	 * exists.
	 */
	public static StartupInitializer getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new StartupInitializer(context);
				}
			}
		}
		return instance;
	}
	void discoverAndInitialize() {
		try {
			SectionTracer.beginSection("Startup");
			ComponentName componentName = new ComponentName(this.context.getPackageName(), InitializationProvider.class.getName());
			PackageManager packageManager = this.context.getPackageManager();
			// Reads the meta-data of InitializationProvider in the app's own package; if it is not
			// declared, NameNotFoundException is rethrown as InitializationException.
			ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
			Bundle metadata = providerInfo.metaData;
			this.initializeFromMetadata(metadata);
		} catch (PackageManager.NameNotFoundException instance) {
			throw new InitializationException(instance);
		} finally {
			SectionTracer.endSection();
		}
	}

	/**
	 * A key is taken as a class name when its value equals the androidx_startup string; classes
	 * that are not ComponentInitializer are skipped without error. A null bundle does nothing.
	 */
	void initializeFromMetadata(Bundle metaData) {
		String str = this.context.getString(StringResources.androidx_startup);
		if (metaData != null) {
			try {
				// One path set is shared across all discovered classes; each top-level call leaves
				// it empty again on success.
				Set<Class<?>> stack = new HashSet<>();
				Iterator keyIterator = metaData.keySet().iterator();
				while (keyIterator != null && keyIterator.hasNext()) {
					String key = ((String)keyIterator.next());
					if (str.equals(metaData.getString(key, null))) {

						Class<?> aDiscoveredClass = Class.forName(key);
						if (ComponentInitializer.class.isAssignableFrom(aDiscoveredClass)) {
							discoveredClasses.add((Class<? extends ComponentInitializer<?>>)aDiscoveredClass);
						}
					}
				}
				Iterator discoveredIterator = discoveredClasses.iterator();
				while (discoveredIterator != null && discoveredIterator.hasNext()) {
					Class<? extends ComponentInitializer<?>> aDiscoverClass = ((Class<? extends ComponentInitializer<?>>)discoveredIterator.next());
					initializeComponent(aDiscoverClass, stack);
				}
			}
			catch (ClassNotFoundException exception) {
				throw new InitializationException(exception);
			}
		}
	}

	<T> T getOrInitialize(Class<? extends ComponentInitializer<?>> componentClass) {
		// Shares the getInstance lock, so concurrent lookups cannot build the same component
		// twice.
		synchronized (lock) {
			T instance = (T)initializedComponents.get(componentClass);
			if (instance == null) {
				instance = (T)initializeComponent(componentClass, new HashSet<>());
			}
			return instance;
		}
	}

	public boolean isDiscovered(Class<? extends ComponentInitializer<?>> component) {
		return discoveredClasses.contains(component);
	}

	public <T> T get(Class<? extends ComponentInitializer<T>> componentClass) {
		return (T)getOrInitialize(componentClass);
	}
}
