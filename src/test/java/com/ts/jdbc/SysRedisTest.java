/*
 * Exercises the static SysRedis commands through SysRedis's own connection pool, with no Spring
 * context. All keys share one prefix and are deleted first, so reruns start empty.
 */
package com.ts.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/** Runs against the redis-server that scripts/services.sh starts with the password of application.yml. */
class SysRedisTest {

	@Test
	void commandsThroughTheConfiguredPool() throws Exception {
		String k = "sysredis:test:";
		for (String key : new String[] { k + "s", k + "list", k + "ids", k + "hash", k + "w:1", k + "w:2", k + "w:3" }) {
			SysRedis.del(key);
		}
		assertTrue(SysRedis.set(k + "s", "v"));
		assertEquals("v", SysRedis.get(k + "s"));
		assertTrue(SysRedis.exists(k + "s"));

		for (String name : new String[] { "张三", "李四" }) {
			HashMap<String, Object> row = new HashMap<>();
			row.put("name", name);
			assertTrue(SysRedis.listAppend(k + "list", row));
		}
		assertEquals(2, SysRedis.listLen(k + "list"));
		// Rows are stored as JSON strings in append order.
		assertEquals(Arrays.asList("{\"name\":\"张三\"}", "{\"name\":\"李四\"}"), SysRedis.listRange(k + "list", 0, -1));
		// listSearch matches a substring of the stored JSON text.
		assertEquals(Arrays.asList("{\"name\":\"李四\"}"), SysRedis.listSearch(k + "list", "李"));

		// try-with-resources returns the borrowed connection to the pool.
		try (Jedis jedis = SysRedis.getJedis()) {
			jedis.rpush(k + "ids", "1", "2", "3");
		}
		assertTrue(SysRedis.mset(k + "w:1", "30", k + "w:2", "10", k + "w:3", "20"));
		// Weights 30, 10 and 20 for ids 1, 2 and 3 give 1, 3, 2 descending, and the range 0 to 2
		// keeps the first two.
		assertEquals(Arrays.asList("1", "3"), SysRedis.listSort(k + "ids", k + "w", SysRedis.SORT_DESC, 0, 2));
		assertEquals(Arrays.asList("2", "3", "1"), SysRedis.listSort(k + "ids", k + "w", SysRedis.SORT_ASC, 0, 3));

		HashMap<String, String> hash = new HashMap<>();
		hash.put("f", "hv");
		assertTrue(SysRedis.hmset(k + "hash", hash));
		assertEquals("hv", SysRedis.hmGet(k + "hash", "f"));
		// A missing hash field reads as null.
		assertNull(SysRedis.hmGet(k + "hash", "none"));

		SysRedis.expire(k + "s", 100);
		try (Jedis jedis = SysRedis.getJedis()) {
			assertTrue(jedis.ttl(k + "s") > 0);
		}
		// del returns the number of keys removed.
		assertEquals(1L, SysRedis.del(k + "s"));
		assertFalse(SysRedis.exists(k + "s"));
	}
}
