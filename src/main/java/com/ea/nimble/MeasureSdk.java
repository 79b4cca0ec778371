package com.ea.nimble;

/**
 * Static access to the measurement component, NimbleMeasureSdk. It has no initialize(), so Base
 * registers its getInstance() under its own component id when it starts.
 */
public class MeasureSdk {

	/**
	 * Null until Base has started, i.e. before the first activity creation reached
	 * ApplicationLifecycle.
	 */
	public static INimbleMeasureSdk getComponent() {
		return (INimbleMeasureSdk) Base.getComponent(NimbleMeasureSdk.getInstance().getComponentId());
	}
}
