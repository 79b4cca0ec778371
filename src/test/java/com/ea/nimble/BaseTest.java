/*
 * Checks the component registry in Base and the order in which it drives each component's steps.
 * Components registered before setupNimble wait. Setup runs every component's setup and then every
 * component's restore. A component registered after setup runs both steps at once. Suspend and
 * resume go in registration order, while cleanup and teardown go in reverse. Every Step writes its
 * id and step name to the one static steps log.
 */
package com.ea.nimble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The component registry and the order in which Base drives the components' steps. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    /**
     * Static, so every Step writes to one list; the test clears it between phases to check each
     * phase on its own.
     */
    static final List<String> steps = new ArrayList<String>();

    static class Step extends Component {
        private final String id;
        private final boolean failSetup;

        /**
         * With failSetup set, setup logs its entry and then throws, which shows whether Base keeps
         * going past a failing component.
         */
        Step(String id, boolean failSetup) {
            this.id = id;
            this.failSetup = failSetup;
        }

        @Override
        public String getComponentId() { return id; }
        @Override
        protected void setup() {
            steps.add(id + ".setup");
            if (failSetup) {
                throw new IllegalStateException("setup failed");
            }
        }
        @Override
        protected void restore() { steps.add(id + ".restore"); }
        @Override
        protected void suspend() { steps.add(id + ".suspend"); }
        @Override
        protected void resume() { steps.add(id + ".resume"); }
        @Override
        protected void cleanup() { steps.add(id + ".cleanup"); }
        @Override
        protected void teardown() { steps.add(id + ".teardown"); }
    }

    @Test
    public void componentsAreSetUpThenRestoredInOrderAndTornDownInReverse() {
        // a fails its setup, and registering a before b fixes the forward order of every step.
        Step a = new Step("a", true);
        Step b = new Step("b", false);
        Base.registerComponent(a, "a");
        Base.registerComponent(b, "b");
        assertEquals("registering before the start runs no step", 0, steps.size());

        Base.setupNimble();
        // The exception from a.setup is contained: b still sets up, and a is still restored.
        assertEquals("a failing step does not stop the others",
                Arrays.asList("a.setup", "b.setup", "a.restore", "b.restore"), steps);
        assertSame(b, Base.getComponent("b"));
        // The build's own component classes come up with the same setup; only Step instances write
        // to steps, so their work does not appear in the log.
        assertNotNull("the component classes of the build register themselves", GameSdk.getComponent());

        steps.clear();
        Step late = new Step("late", false);
        // Registering after setup runs setup and restore on that component immediately.
        Base.registerComponent(late, "late");
        assertEquals(Arrays.asList("late.setup", "late.restore"), steps);

        steps.clear();
        Base.suspendNimble();
        // The second suspend adds nothing to the log, and one resume brings back every component.
        Base.suspendNimble();
        Base.resumeNimble();
        assertEquals(Arrays.asList("a.suspend", "b.suspend", "late.suspend", "a.resume", "b.resume", "late.resume"), steps);

        steps.clear();
        Base.teardownNimble();
        // Cleanup runs on all components in reverse order before any teardown, and teardown also
        // runs in reverse.
        assertEquals(Arrays.asList("late.cleanup", "b.cleanup", "a.cleanup", "late.teardown", "b.teardown", "a.teardown"), steps);
        // Teardown also empties the registry.
        assertNull(Base.getComponent("b"));
    }
}
