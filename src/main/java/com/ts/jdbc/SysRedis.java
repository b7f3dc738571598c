package com.ts.jdbc;

import com.ts.comm.SysJson;
import com.ts.comm.SysNumber;
import com.ts.exception.TsException;
import com.ts.file.SysYml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.SortingParams;

/**
 * Static wrapper around one shared Jedis pool. Each method borrows a connection, runs one command,
 * and returns the connection in finally. Any failure is rethrown wrapped in TsException.
 */
public class SysRedis {
	
	private static volatile JedisPool jedisPool = null;
	
	private static String HOST = "172.23.1.10";
	private static int PORT = 6379;
	private static String PASSWORD = "REDIS_PASSWORD_PLACEHOLDER";
	
	/**
	 * 正序
	 */
	public static final String SORT_ASC = "asc";
	/**
	 * 倒序
	 */
	public static final String SORT_DESC = "desc";
	
	/**
	 * 初始化Redis连接池
	 * @throws TsException 
	 */
	private static synchronized void initialPool() throws TsException {
		// Another thread may have built the pool while this one waited.
		if(jedisPool != null) {
			return;
		}
		//建立连接池配置参数
		JedisPoolConfig config = new JedisPoolConfig();
		//设置最大空闲连接数
		config.setMaxIdle(20);
		//借出和归还连接时进行校验
		config.setTestOnBorrow(true);
		// Every borrow and every return checks the connection, so a dead one is dropped before
		// reuse. The cost is an extra round trip each time.
		config.setTestOnReturn(true); 
		//设置最大连接数
		config.setMaxTotal(100);
		// A negative wait makes getResource block with no limit once all 100 connections are lent
		// out.
		config.setMaxWaitMillis(-1);
		
		//读取配置并建立连接池
		String[] keys = SysYml.getValues("application.yml", "spring.redis.host", "spring.redis.port", "spring.redis.password");
		// Values are taken by position, in the order the three keys were asked for. If the lookup
		// returns nothing, the pool stays unset and the next getJedis call tries again. A host or
		// port left out keeps the default above; no password means none is sent.
		if(keys != null && keys.length > 0) {
			HOST = keys[0] == null ? HOST : keys[0];
			PORT = keys[1] == null ? PORT : SysNumber.toInt(keys[1]);
			PASSWORD = keys[2];
			
			// The 0 passed as timeout means Jedis applies no socket timeout.
			jedisPool = new JedisPool(config, HOST, PORT, 0, PASSWORD);
		}
	}
	
	public static Jedis getJedis() throws TsException {
		if(jedisPool == null) {
			initialPool();
		}
		return jedisPool.getResource();
	}
	
	/**
	 * 获取所有key值
	 * @return 返回所有key值
	 * @throws TsException 
	 */
	public static Set<String> getAllKey() throws TsException {
		Set<String> lists = null;
		Jedis jedis = null;
		try {
			jedis = getJedis();
			// KEYS walks the whole keyspace in one blocking command, so its cost grows with the
			// number of keys.
			lists = jedis.keys("*");
		}catch(Exception e) {
			throw new TsException(e);
		} finally {
			close(jedis);
		}
		return lists;
	}
	
	/**
	 *验证是否存在key值
	 *
	 * @param key 你的key值
	 * @return 返回存在true反之false
	 */
	public static boolean exists(String key) throws TsException {
		Jedis jedis = null;
		boolean isExist = false;
		try {
			jedis = getJedis();
			isExist = jedis.exists(key);
		}catch(Exception e) {
			throw new TsException(e);
		} finally {
			close(jedis);
		}
		return isExist;
	}
	
	/**
	 * 返还到连接池
	 *
	 * @param jedis
	 */
	private static void close(Jedis jedis) {
		// Closing a pooled Jedis hands it back to the pool. The null check covers a failure inside
		// getJedis before assignment.
		if(jedis != null) {
			jedis.close();
		}
	}

	/**
	 * redis中存储字符串
	 *
	 * @param key 设置key 根据key
	 * @param value 设置值 value
	 * @return 返回OK时为true
	 */
	public static boolean set(String key, String value) throws TsException {
		String sRet = "";
		Jedis jedis = null;
		try {
			jedis = getJedis();
			sRet = jedis.set(key, value);
		}catch(Exception e) {
			throw new TsException(e);
		} finally {
			close(jedis);
		}
		// True only when the server replies OK.
		return "OK".equals(sRet);
	}
	
	/***
	 * 向list类型添加一个元素
	 * @param key keys
	 * @param value 某一个元素
	 */
	public static boolean listAppend(String key, HashMap<String, Object> value) throws TsException {
		long l = 0;
		Jedis jedis = null;
		try {
			jedis = getJedis();
			// RPUSH returns the new list length, so any successful push yields a value above 0.
			l = jedis.rpush(key, SysJson.toJson(value));
		}catch(Exception e) {
			throw new TsException(e);
		} finally {
			close(jedis);
		}
		return l > 0;
	}
	
	/**
	 * 获取list的元素个数
	 * @param key
	 * @return
	 * @throws TsException
	 */
	public static long listLen(String key) throws TsException {
		long len = 0;
		Jedis jedis = null;
		try {
			jedis = getJedis();
			len = jedis.llen(key);
		}catch(Exception e) {
			throw new TsException(e);
		} finally {
			close(jedis);
		}
		return len;
	}
	
	/***
	 * 删除list第一个元素
	 * @param key keys
	 */
	public static String listRemFirst(String key) throws TsException {
		Jedis jedis = null;
		String first = "";
		try {
			jedis = getJedis();
			// Returns null when the list is empty or the key is missing.
			first = jedis.lpop(key);
		}catch(Exception e) {
			throw new TsException(e);
		} finally {
			close(jedis);
		}
		return first;
	}
	
	/***
	 * 删除list最后一个元素
	 * @param key keys
	 */
	public static String listRemLast(String key) throws TsException {
		Jedis jedis = null;
		String last = "";
		try {
			jedis = getJedis();
			last = jedis.rpop(key);
		}catch(Exception e) {
			throw new TsException(e);
		} finally {
			close(jedis);
		}
		return last;
	}
	
     /**
     * 设置多个map
     * @param keysvalues key1, value1,...
     * @return
     * @throws TsException 
     */
    public static boolean mset(String... keysvalues) throws TsException {
    	String sRet = "";
    	Jedis jedis = null;
    	try {
    		jedis = getJedis();
    		// Arguments alternate key and value, e.g. mset("a","1","b","2") sets a=1 and b=2.
    		sRet = jedis.mset(keysvalues);
    	}catch(Exception e) {
    		throw new TsException(e);
    	}finally {
    		close(jedis);
    	}
    	return "OK".equals(sRet);
    }	
	
	/**
	 * 设置map
	 * @param key map key
	 * @param map map,map中的key;map中的value
	 * @return
	 * @throws TsException 
	 */    
    public static boolean hmset(String key, HashMap<String, String> map) throws TsException {
    	String sRet = "";
    	Jedis jedis = null;
    	try {
    		jedis = getJedis();
    		sRet = jedis.hmset(key, map);
    	}catch(Exception e) {
    		throw new TsException(e);
    	}finally {
    		close(jedis);
    	}
    	return "OK".equals(sRet);
    }
    
	/**
	 * 写入list集合
	 * @param key 插入的键值
	 * @param list 集合
	 * @return
	 * @throws TsException
	 */    
    public static boolean listset(String key, List<HashMap<String, Object>> list) throws TsException {
    	Jedis jedis = null;
    	String sRet = "";
    	try {
    		jedis = getJedis();
    		for(HashMap<String, Object> map : list) {
    			// Each map is pushed to the head, so input [m1,m2,m3] is stored as m3,m2,m1. The
    			// method returns true whenever nothing throws, including for an empty list.
    			jedis.lpush(key, SysJson.toJson(map));
    		}
    		sRet = "OK";
    	}catch(Exception e) {
    		throw new TsException(e);
    	}finally {
    		close(jedis);
    	}
    	return "OK".equals(sRet);
    }
	
	/**
	 * 得到类型
	 * @param key 取出的键值
	 * @return 类型(字符串为string,列表为list,集合为set,对象为hash,有序集合为zset)
	 * @throws TsException
	 */
	public static String getType(String key) throws TsException {
		String sRet = "";
		Jedis jedis = null;
		try {
			jedis = getJedis();
			sRet = jedis.type(key);
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return sRet;
	}

	/**
	 * 通过key获取String
	 *
	 * @param key 通过key获取value
	 * @return value
	 */
	public static String get(String key) throws TsException {
		String sRet = "";
		Jedis jedis = null;
		try {
			jedis = getJedis();
			sRet = jedis.get(key);
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return sRet;
	}
	
	/**
	 * 获取map中的值
	 *
	 * @param key 主键值
	 * @param mapKey map的键值
	 * @return
	 * @throws TsException
	 */
	public static String hmGet(String key, String mapKey) throws TsException {
		List<String> lists = null;
		String sRet = "";
		Jedis jedis = null;
		try {
			jedis = getJedis();
			lists = jedis.hmget(key, mapKey);
			// HMGET yields one entry per requested field, and that entry is null when the field is
			// missing, so the result can be null.
			if(!lists.isEmpty()) {
				sRet = lists.get(0);
			}
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return sRet;
	}
	
	/**
	 * 通过key删除
	 *
	 * @param key
	 */
	public static Long del(String key) throws TsException {
		long ret = 0L;
		Jedis jedis = null;
		try {
			jedis = getJedis();
			ret = jedis.del(key);
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return ret;
	}
	
	/**
	 * 通过下标获取list的值
	 * @param key
	 * @param ix
	 * @return
	 * @throws TsException
	 */
	public static String listGet(String key, long ix) throws TsException {
		String ret = "";
		Jedis jedis = null;
		try {
			jedis = getJedis();
			// A negative index counts from the tail, with -1 being the last element. An index out
			// of range gives null.
			ret = jedis.lindex(key, ix);
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return ret;		
	}
	
	/**
	 * 获取数据
	 * @param key
	 * @param start 开始数
	 * @param end 结束数
	 * @return
	 */
	public static List<String> listRange(String key, long start, long end) throws TsException {
		Jedis jedis = null;
		List<String> lists = null;
		try {
			jedis = getJedis();
			// Both bounds are inclusive. 0 and -1 return the whole list.
			lists = jedis.lrange(key, start, end);
		}catch (Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return lists;
	}

	/**
	 * 排序获取数据
	 * @param key key
	 * @param sortKey 排序
	 * @param sortType 排序类型 SysRedis.SORT_ASC:正序 SysRedis.SORT_DESC:倒序
	 * @param start 开始数
	 * @param count 获取数量
	 * @return
	 * @throws TsException
	 */
	public static List<String> listSort(String key, String sortKey, String sortType, int start, int count) throws TsException {
		Jedis jedis = null;
		List<String> lists = null;
		
		try {
			jedis = getJedis();
			SortingParams params = new SortingParams();
			// Any value other than "desc", including null, sorts ascending.
			if(SORT_DESC.equals(sortType)) {
				params.desc();
			}else {
				params.asc();
			}
			
			// Each element replaces the *, e.g. sortKey "score" and element "7" sort by the value
			// stored at "score:7".
			params.by(sortKey + ":*");
			// Skips start elements and returns at most count.
			params.limit(start, count);
			lists = jedis.sort(key, params);
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return lists;		
	}
	
	/**
	 * 查询获取数据
	 * @param key key
	 * @param find 查找字符串
	 * @return
	 * @throws TsException
	 */
	public static List<String> listSearch(String key, String find) throws TsException {
		Jedis jedis = null;
		List<String> lists = new ArrayList<String>();
		
		try {
			jedis = getJedis();
			List<String> all = jedis.lrange(key, 0, -1);
			if(all != null && !all.isEmpty()) {
				for(String s: all) {
					// Plain substring match on the raw stored string. An empty find matches every
					// element.
					if(s.indexOf(find) >= 0) {
						lists.add(s);
					}
				}
			}
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return lists;		
	}
	
	/**
	 * 设置key的有效期，单位是秒
	 *
	 * @param key
	 * @param seconds 有效期，单位是秒
	 */
	public static void expire(String key, int seconds) throws TsException {
		// A non-positive value leaves the key untouched and never contacts the server.
		if(seconds <= 0){
			return;
		}
		Jedis jedis = null;
		try {
			jedis = getJedis();
			jedis.expire(key, seconds);
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
	}
	
	/**
	 * 清空所有key
	 * @throws TsException
	 */
	public static boolean flushAll() throws TsException {
		Jedis jedis = null;
		String sRet = "";
		try {
			jedis = getJedis();
			// Deletes every key in every database on the server.
			sRet = jedis.flushAll();
		}catch(Exception e) {
			throw new TsException(e);
		}finally {
			close(jedis);
		}
		return "OK".equals(sRet);
	}
}
