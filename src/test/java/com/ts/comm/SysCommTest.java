/*
 * Unit tests for the comm helpers that run without a Spring context. They cover SysCheck
 * validation by type, SysEncrypt digests and round trips, SysCollection conversions and sorts, and
 * SysJson mapping of beans, maps and lists.
 */
package com.ts.comm;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.bean.CheckInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SysCommTest {

	@Test
	void validAllChecksEachFieldByItsType() {
		// The types are paired with the values by position, one type per value.
		String[] types = { CheckInfo.TYPE_CODE, CheckInfo.TYPE_INT, CheckInfo.TYPE_NUMBER2, CheckInfo.TYPE_DATE,
				CheckInfo.TYPE_YEAR, CheckInfo.TYPE_MONTH, CheckInfo.TYPE_EMAIL, CheckInfo.TYPE_IP,
				CheckInfo.TYPE_IDCARD, CheckInfo.TYPE_BOOL, CheckInfo.TYPE_TEXT };
		CheckInfo ok = SysCheck.validAll(new String[] { "a_1", "-12", "3.25", "2018-01-31", "2007", "01",
				"a.b@c.com", "192.168.0.255", "11010519491231002X", "1", "text" }, types);
		// The joined error messages are shown only when the assertion fails.
		assertEquals(0, ok.getErrorCount(), Arrays.toString(ok.getErrorMsgs()));

		char[] longText = new char[256];
		Arrays.fill(longText, 'x');
		// Each value breaks the type at its position; the 256-character string is too long for
		// text.
		CheckInfo bad = SysCheck.validAll(new String[] { "a-1", "1.5", "3.255", "2018-13-01", "07", "13", "a@b",
				"256.1.1.1", "12345", "2", new String(longText) }, types);
		// There is one error per field, and getErrorMsgs is indexed by field position.
		assertEquals(11, bad.getErrorCount());
		assertEquals("必须包含字母、数字或下划线", bad.getErrorMsgs()[0]);
		assertEquals("IP地址格式不正确！", bad.getErrorMsgs()[7]);
		assertEquals("字段长度过长", bad.getErrorMsgs()[10]);
		// A blank value is reported as empty before any format check runs.
		assertEquals("字段为空!", SysCheck.isValid(" ", CheckInfo.TYPE_INT, ""));
		// Messages accumulate: a five-digit year fails both the format check and the length check,
		// joined with no separator.
		assertEquals("年度格式不正确,格式2007字段长度过长", SysCheck.isValid("20071", CheckInfo.TYPE_YEAR, ""));

		assertEquals("", SysCheck.isValid("2018-01-31 15:30:00", CheckInfo.TYPE_DATETIME, ""));
		assertEquals("", SysCheck.isValid("15:30:00", CheckInfo.TYPE_TIME, ""));
		// Trailing characters make the datetime fail, and the reported message is the date-format
		// one.
		assertEquals("日期格式不正确,格式2018-01-01", SysCheck.isValid("2018-01-31 1:2:3xyz", CheckInfo.TYPE_DATETIME, ""));
		assertEquals("时间格式不正确,格式05:25:30", SysCheck.isValid("25:00:00", CheckInfo.TYPE_TIME, ""));
	}

	@Test
	void digestsAndRoundTrips() {
		// The fixed digests of "abc" pin both the algorithm and the lowercase hex form.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SysEncrypt.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SysEncrypt.sha1("abc"));
		assertNotEquals(SysEncrypt.md5("中文"), SysEncrypt.md5("日本"));
		assertNotEquals(SysEncrypt.sha1("中文"), SysEncrypt.sha1("日本"));

		// Longer than 57 bytes, so the MIME encoder would break lines, and encrypt must strip
		// those breaks.
		String text = "一段超过五十七个字节的文字 so that the MIME encoder breaks its lines, ending in a";
		String encoded = SysEncrypt.encrypt(text);
		assertFalse(encoded.contains("=") || encoded.contains("\n") || encoded.contains("\r"), encoded);
		assertTrue(encoded.endsWith("@"));
		// The round trip equals the text after ISO-8859-1 narrowing, so characters outside Latin-1
		// come back as question marks.
		assertEquals(new String(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),
				java.nio.charset.StandardCharsets.ISO_8859_1), SysEncrypt.desEncrypt(encoded));

		String plain = "secret message 密文 that is longer than one DES block and one base64 line, to be sure.";
		// Keyed encryption with an eight-byte key round trips the non-ASCII text in full.
		String des = SysEncrypt.encrypt(plain, "12345678");
		assertNotEquals(plain, des);
		assertEquals(plain, SysEncrypt.decrypt(des, "12345678"));

		// Only the shape is checked: sixteen uppercase hex digits.
		assertTrue(SysEncrypt.c6EnCode("abc").matches("[0-9A-F]{16}"));
	}

	@Test
	void collectionConversionsAndSorts() {
		// Unparseable entries become 0, and the doubles are rounded to two places, so "1.235"
		// becomes 1.24.
		assertArrayEquals(new Integer[] { 1, 0 }, SysCollection.array2Int(new Object[] { "1", "x" }));
		assertArrayEquals(new Double[] { 1.24, 0d }, SysCollection.array2Double(new Object[] { "1.235", "y" }));

		Integer[] nums = { 3, 1, 2 };
		SysCollection.arraySort(nums);
		assertArrayEquals(new Integer[] { 1, 2, 3 }, nums);

		List<Map<String, Object>> maps = new ArrayList<>();
		for (String n : new String[] { "10", "2", "7" }) {
			HashMap<String, Object> m = new HashMap<>();
			m.put("n", n);
			maps.add(m);
		}
		// The sort is by numeric value of the string field, so "2" comes before "10".
		SysCollection.listSort(maps, "n");
		assertEquals("[2, 7, 10]", Arrays.toString(maps.stream().map(m -> m.get("n")).toArray()));
		// getItem returns the same map instance, not an equal copy.
		assertSame(maps.get(1), SysCollection.getItem(maps, "n", "7"));
		assertEquals(1, SysCollection.getItemIndex(maps, maps.get(1)));

		List<Object> list = SysCollection.array2List(new Object[] { "b", "a", "b" });
		// The duplicate "b" is dropped, leaving two elements.
		assertEquals(2, SysCollection.removeRepeat(list).size());
		// The result is false for a list with no element in common and true for one that contains
		// "a".
		assertFalse(SysCollection.joinList(list, new ArrayList<>(Arrays.asList("c"))));
		assertTrue(SysCollection.joinList(list, new ArrayList<>(Arrays.asList("c", "a"))));
	}

	/**
	 * Public fields, so JSON binding reads and writes them directly.
	 */
	public static class Person {
		public String name;
		public Integer age;
	}

	@Test
	void jsonToAndFromBeansMapsAndLists() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("a", 1);
		map.put("b", null);
		assertEquals("{\"a\":1,\"b\":null}", SysJson.toJson(map));
		// Null bean fields are written as defaults, "" and 0, in alphabetical order, while null
		// map values stay null.
		assertEquals("{\"age\":0,\"name\":\"\"}", SysJson.toJson(new Person()));

		Person p = SysJson.toBean("{\"name\":\"x\",\"age\":3}", Person.class);
		assertEquals("x", p.name);
		assertEquals(3, p.age);
		assertEquals(2, SysJson.toList("[{\"name\":\"x\"},{\"name\":\"y\"}]", Person.class).size());
		// The untyped toList keeps JSON integers as Integer.
		assertEquals(Arrays.asList(1, "z"), SysJson.toList("[1,\"z\"]"));
		assertEquals(2, SysJson.toMap("{\"k\":2}").get("k"));
		assertEquals("v", SysJson.toHashMap("{\"k\":\"v\"}").get("k"));
	}
}
