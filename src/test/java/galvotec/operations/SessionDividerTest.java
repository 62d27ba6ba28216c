/*
 * Checks that SessionDivider starts a new session wherever the gap between neighbouring operations
 * reaches the interval, and that an empty history yields no sessions.
 */
package galvotec.operations;

import java.util.List;

import galvotec.operation.MenuOperation;

import org.junit.Assert;
import org.junit.Test;

public class SessionDividerTest {

	// 間隔と等しい空きでも分割する
	@Test
	public void testDivide() {
		OperationHistory history = new OperationHistory();
		for (long t : new long[] {0, 500, 1500, 2500}) {
			history.add(new MenuOperation(t, "A", "m"));
		}
		List<OperationHistory> sessions = new SessionDivider(1000, history).getSessions();
		// Gaps of 500, 1000 and 1000 against an interval of 1000 give the sessions {0, 500},
		// {1500} and {2500}.
		Assert.assertEquals(3, sessions.size());
		Assert.assertEquals(2, sessions.get(0).getSize());
		Assert.assertEquals(1500, sessions.get(1).getFirstOperation().getTime());
		Assert.assertEquals(2500, sessions.get(2).getFirstOperation().getTime());

		Assert.assertTrue(new SessionDivider(1000, new OperationHistory()).getSessions().isEmpty());
	}
}
