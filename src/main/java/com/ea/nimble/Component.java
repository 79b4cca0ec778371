package com.ea.nimble;

/**
 * Base class of every Nimble component. Base calls the lifecycle steps in this order: setup and
 * restore when the framework starts, suspend and resume when the app leaves and regains the
 * foreground, and cleanup then teardown when it quits. Each step does nothing by default, so a
 * component overrides only the ones it needs.
 */
public abstract class Component {

	/**
	 * The id the component is registered under in Base.
	 */
	public abstract String getComponentId();

	/**
	 * First step after registration: create what the component needs.
	 */
	protected void setup() {
	}

	/**
	 * Runs after every component has been set up: register callbacks and reload saved state.
	 */
	protected void restore() {
	}

	// The app went to the background.
	protected void suspend() {
	}

	// The app came back to the foreground.
	protected void resume() {
	}

	/**
	 * First step at quit: undo what restore registered.
	 */
	protected void cleanup() {
	}

	/**
	 * Last step at quit, after every component has been cleaned up.
	 */
	protected void teardown() {
	}
}
