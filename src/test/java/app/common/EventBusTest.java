/*
 * Checks that a post reaches only the subscribers of its own action, and that post reports whether
 * the action has any subscriber.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBusTest {

    @Test
    public void deliversAPostToTheSubscribersOfItsActionOnly() {
        EventBus bus = new EventBus();
        final List<Object> seal = new ArrayList<>();
        final List<Object> cert = new ArrayList<>();
        bus.subscribe("seal").subscribe(seal::add);
        bus.subscribe("cert").subscribe(cert::add);

        assertTrue(bus.post("seal", "stamped"));
        // Nobody subscribed to "login", so post returns false and neither list receives the value.
        assertFalse(bus.post("login", "nobody listens"));

        assertEquals(1, seal.size());
        assertEquals("stamped", seal.get(0));
        assertTrue(cert.isEmpty());
    }
}
