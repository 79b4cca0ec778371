package com.ea.nimble;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Component registry and lifecycle driver of the Nimble framework. ApplicationLifecycle starts it
 * on the first activity creation (setupNimble), suspends and resumes it when the app leaves and
 * regains the foreground, and tears it down when the app quits.
 */
public class Base {

	private static final String LOG_TAG = "Base";

	/**
	 * Component classes that setupNimble loads, in this order. A class that declares a private
	 * static initialize() registers itself from it. A class without one, such as
	 * NimbleMeasureSdk, is registered from its static getInstance() under its own
	 * getComponentId(). A class that is not in the build is skipped.
	 */
	private static final String[] COMPONENT_CLASSES = {
		"com.ea.nimble.NimbleGameSdk",
		"com.ea.nimble.NimbleMeasureSdk",
		"com.ea.nimble.NimbleMarketingSdk",
		"com.ea.nimble.bridge.NimbleCppApplicationLifeCycle",
		"com.ea.nimble.mtx.gamesdk.GameSdkMTX",
	};

	private enum State {
		NONE,
		// Loading the component classes: what registers now is set up with the others.
		STARTING,
		RUNNING,
		SUSPENDED
	}

	// The Component lifecycle steps Base drives.
	private enum Step {
		SETUP,
		RESTORE,
		SUSPEND,
		RESUME,
		CLEANUP,
		TEARDOWN
	}

	// Kept in registration order, which is also the order of setup, restore, suspend and resume.
	private static final Map<String, Component> s_components = new LinkedHashMap<String, Component>();
	private static State s_state = State.NONE;

	/**
	 * Registers a component under an id, replacing any earlier one. A component registered while
	 * the framework runs is set up and restored at once.
	 */
	public static void registerComponent(Component component, String componentId) {
		boolean running;
		synchronized (Base.class) {
			if (s_components.containsKey(componentId)) {
				Log.w(LOG_TAG, "Component " + componentId + " registered again, the new one replaces it.");
			}
			s_components.put(componentId, component);
			running = (s_state == State.RUNNING || s_state == State.SUSPENDED);
		}
		if (running) {
			runStep(component, Step.SETUP);
			runStep(component, Step.RESTORE);
		}
	}

	/**
	 * Returns the component registered under the id, or null if there is none.
	 */
	public static synchronized Component getComponent(String componentId) {
		return s_components.get(componentId);
	}

	static synchronized boolean isRunning() {
		return s_state != State.NONE;
	}

	/**
	 * Registers every component class of COMPONENT_CLASSES, then calls setup() on each registered
	 * component and, after all of them are set up, restore() on each. Does nothing if the
	 * framework already runs.
	 */
	static void setupNimble() {
		synchronized (Base.class) {
			if (s_state != State.NONE) {
				return;
			}
			s_state = State.STARTING;
		}
		Log.i(LOG_TAG, "Setting up Nimble components");

		for (String className : COMPONENT_CLASSES) {
			loadComponentClass(className);
		}

		List<Component> components;
		synchronized (Base.class) {
			components = new ArrayList<Component>(s_components.values());
			s_state = State.RUNNING;
		}
		for (Component component : components) {
			runStep(component, Step.SETUP);
		}
		for (Component component : components) {
			runStep(component, Step.RESTORE);
		}
	}

	// The app went to the background: suspend() on every component.
	static void suspendNimble() {
		synchronized (Base.class) {
			if (s_state != State.RUNNING) {
				return;
			}
			s_state = State.SUSPENDED;
		}
		for (Component component : snapshot()) {
			runStep(component, Step.SUSPEND);
		}
	}

	// The app came back to the foreground: resume() on every component.
	static void resumeNimble() {
		synchronized (Base.class) {
			if (s_state != State.SUSPENDED) {
				return;
			}
			s_state = State.RUNNING;
		}
		for (Component component : snapshot()) {
			runStep(component, Step.RESUME);
		}
	}

	/**
	 * The app quits: cleanup() on every component, then teardown() on every component, both in
	 * reverse registration order, and the registry is emptied. A later setupNimble starts afresh.
	 */
	static void teardownNimble() {
		synchronized (Base.class) {
			if (s_state == State.NONE) {
				return;
			}
		}
		Log.i(LOG_TAG, "Tearing down Nimble components");

		List<Component> components = snapshot();
		Collections.reverse(components);
		for (Component component : components) {
			runStep(component, Step.CLEANUP);
		}
		for (Component component : components) {
			runStep(component, Step.TEARDOWN);
		}

		synchronized (Base.class) {
			s_components.clear();
			s_state = State.NONE;
		}
	}

	private static synchronized List<Component> snapshot() {
		return new ArrayList<Component>(s_components.values());
	}

	/**
	 * Calls the class's private static initialize(), or registers the result of its static
	 * getInstance() when it has no initialize().
	 */
	private static void loadComponentClass(String className) {
		Class<?> componentClass;
		try {
			componentClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.i(LOG_TAG, "Component class " + className + " is not in this build, skipped");
			return;
		} catch (LinkageError e) {
			Log.e(LOG_TAG, "Component class " + className + " cannot be loaded: " + e);
			return;
		}

		try {
			Method initialize = findStaticMethod(componentClass, "initialize");
			if (initialize != null) {
				initialize.setAccessible(true);
				initialize.invoke(null);
				return;
			}

			Method getInstance = findStaticMethod(componentClass, "getInstance");
			if (getInstance != null && Component.class.isAssignableFrom(getInstance.getReturnType())) {
				getInstance.setAccessible(true);
				Component component = (Component) getInstance.invoke(null);
				registerComponent(component, component.getComponentId());
				return;
			}

			Log.e(LOG_TAG, "Component class " + className + " has neither initialize() nor getInstance()");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Component class " + className + " failed to register: " + Log.getStackTraceString(e));
		}
	}

	private static Method findStaticMethod(Class<?> componentClass, String name) {
		try {
			Method method = componentClass.getDeclaredMethod(name);
			return Modifier.isStatic(method.getModifiers()) ? method : null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Runs one lifecycle step. A step that throws is logged, and the other components still run
	 * theirs.
	 */
	private static void runStep(Component component, Step step) {
		try {
			switch (step) {
			case SETUP:
				component.setup();
				break;
			case RESTORE:
				component.restore();
				break;
			case SUSPEND:
				component.suspend();
				break;
			case RESUME:
				component.resume();
				break;
			case CLEANUP:
				component.cleanup();
				break;
			case TEARDOWN:
				component.teardown();
				break;
			}
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Component " + component.getComponentId() + " failed in " + step.name().toLowerCase() + ": " + Log.getStackTraceString(e));
		}
	}
}
