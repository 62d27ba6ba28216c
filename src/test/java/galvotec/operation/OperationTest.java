/*
 * Tests how operations describe themselves: their toString formats, the kind a normal operation
 * reports, and isSame, including compound operations compared leaf by leaf.
 */
package galvotec.operation;

import java.util.Arrays;

import galvotec.base.GeneralData;

import org.junit.Assert;
import org.junit.Test;

public class OperationTest {

	@Test
	public void testDescribe() {
		// Initialised before any operation is built; the next assertion expects the developer to
		// equal the user.name property.
		GeneralData.init();
		NormalOperation ins = new NormalOperation(5, "xy", null, 1, "A", 0);
		Assert.assertEquals(System.getProperty("user.name"), ins.getDeveloper());
		// Start and end both read 5 even though "xy" is inserted at 5, so this end does not grow
		// by the inserted length; only the prefix is compared because the developer name follows.
		Assert.assertTrue(ins.toString().startsWith("s:5 e:5 ins:[xy] del:[] file:[A] dev:["));
		Assert.assertTrue(new NormalOperation(5, "", "ab", 1, "A", 0, CcpType.CUT, "d").toString().contains("del:[ab] CUT "));
		// Code longer than twelve characters is cut to its first twelve plus "...", and a null
		// code prints as [null].
		Assert.assertEquals("FILE OPEN A [abcdefghijkl...]", new FileOperation(FileOperation.Type.OPEN, 0, "A", "abcdefghijklmnop").toString());
		Assert.assertEquals("FILE DELETE A [null]", new FileOperation(FileOperation.Type.DELETE, 0, "A", null).toString());
		Assert.assertEquals("MENU debug A", new MenuOperation(0, "A", "debug").toString());
		Assert.assertEquals("COMMIT A fix", new CommitOperation("fix", 0, "A").toString());
		// Here the end is start plus the copied length, 2 + 2 = 4, unlike the normal operation
		// above.
		Assert.assertEquals("s:2 e:4 copied:[ab]\n", new CopyOperation(2, "ab", 0, "A").toString());

		Assert.assertEquals(NormalOperation.Kind.INSERTION, ins.getKind());
		Assert.assertEquals(NormalOperation.Kind.DELETION, new NormalOperation(5, "", "a", 1, "A", 0).getKind());
		Assert.assertEquals(NormalOperation.Kind.MODIFICATION, new NormalOperation(5, "b", "a", 1, "A", 0).getKind());
		Assert.assertEquals(NormalOperation.Kind.EMPTY, new NormalOperation(5, null, null, 1, "A", 0).getKind());
	}

	// 入れ子の複合操作は葉に平らにされ、比較は葉ごとに行う
	@Test
	public void testCompoundAndIsSame() {
		NormalOperation a = new NormalOperation(0, "a", "", 1, "A", 1);
		NormalOperation b = new NormalOperation(1, "b", "", 2, "B", 1);
		CompoundOperation inner = new CompoundOperation(Arrays.<ITextOperation>asList(b), 3, "in", 1);
		CompoundOperation co = new CompoundOperation(Arrays.<ITextOperation>asList(a, inner), 4, "out", 1);
		Assert.assertEquals(Arrays.asList(a, b), co.getLeaves());
		Assert.assertTrue(co.toString().endsWith(" " + b.toString() + "\n"));
		// The extra "other" argument does not stop a match, so isSame ignores that value here.
		Assert.assertTrue(co.isSame(new CompoundOperation(Arrays.<ITextOperation>asList(a, b), 4, "out", 1, "other")));
		Assert.assertFalse(co.isSame(new CompoundOperation(Arrays.<ITextOperation>asList(a, a), 4, "out", 1)));

		Assert.assertTrue(a.isSame(new NormalOperation(0, "a", "", 1, "A", 1, CcpType.NO, null)));
		// The copy-cut-paste type takes part in isSame: NO matches the short constructor, PASTE
		// does not.
		Assert.assertFalse(a.isSame(new NormalOperation(0, "a", "", 1, "A", 1, CcpType.PASTE, null)));
		Assert.assertFalse(a.isSame(new NormalOperation(0, "a", "", 1, "B", 1)));
		Assert.assertFalse(a.isSame(new NullOperation(a)));
		Assert.assertTrue(new MenuOperation(1, null, "m").isSame(new MenuOperation(1, null, "m")));
		Assert.assertFalse(new MenuOperation(1, null, "m").isSame(new MenuOperation(1, "A", "m")));
	}
}
