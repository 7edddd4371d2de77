package belvaNia.order;

import static org.junit.Assert.*;

import org.junit.Test;

/** The re-call candidates: nearest first, equal distances by id; refused or withdrawn ids stay out. */
public class ReCallManagerTest {
	@Test
	public void nearestFirstThenByIdAndRefusedOrdersStayOut() {
		ReCallManager m = new ReCallManager();
		m.add(7, 300);
		m.add(5, 300);
		m.add(9, 100);
		m.sort();
		assertEquals(9, m.get());
		assertTrue(m.update(9)); // refused: the one handed out, so the next is tried
		m.sort();
		assertEquals(5, m.get());
		m.reSet(); // a new round: only the orders listed again come back
		m.add(9, 0);
		m.add(7, 300);
		m.sort();
		assertEquals(7, m.get());
		assertFalse(m.update(42)); // a refusal of an id not yet known...
		m.add(42, 0);
		m.sort();
		assertEquals(7, m.get()); // ...keeps it out when it is listed later
		m.update(7);
		m.sort();
		assertEquals(-1, m.get());
	}
}
