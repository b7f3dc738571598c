package com.ts.jdbc;

import com.ts.comm.SysJson;
import com.ts.exception.TsException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.SortParameters;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.data.redis.core.query.SortQueryBuilder;

/**
 * Static helpers over a caller-supplied RedisTemplate. How keys and values are serialized depends
 * on that template. Failures are rethrown as TsException.
 */
public class SysRedisTemplate {
	    
	/**
	 * 写入缓存
	 * @param key
	 * @param value
	 * @return
	 * @throws TsException
	 */
	public static <T> boolean set(RedisTemplate redisTemplate, final String key, T value) throws TsException {
	    boolean result = false;
	    try {
	      ValueOperations<Serializable, T> operations = redisTemplate.opsForValue();
	      operations.set(key, value);
	      result = true;
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	    return result;
	}
	
	/**
	 * 写入缓存
	 * @param key
	 * @param value
	 * @param expireTime	过期时间 以秒为单位
	 * @return
	 */
	public static <T> boolean set(RedisTemplate redisTemplate, final String key, Object value, Long expireTime) {
	    boolean result = false;
	    try {
	      ValueOperations<Serializable, Object> operations = redisTemplate.opsForValue();
	      operations.set(key, value);
	      // Write and TTL are two separate commands. If expire throws, the value is already stored
	      // without a TTL.
	      redisTemplate.expire(key, expireTime, TimeUnit.SECONDS);
	      result = true;
	    } catch (Exception e) {
		  throw new TsException(e);
	    }
	    return result;
	}
	
	/**
	 * 批量移除key
	 * @param keys
	 * @throws TsException
	 */
	public static void remove(RedisTemplate redisTemplate, final String... keys) throws TsException {
	    try {
	      for (String key : keys) {
	        // Each key goes through the single-key remove, costing one existence check and one
	        // delete per key.
	        remove(redisTemplate, key);
	      }
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
    }
	
	/**
	 * 移除匹配模式的key
	 * @param pattern
	 * @throws TsException
	 */
	public static void removePattern(RedisTemplate redisTemplate, final String pattern) throws TsException {
	    try {
	      // KEYS scans the whole keyspace. The size check skips the delete call when nothing
	      // matched.
	      Set<Serializable> keys = redisTemplate.keys(pattern);
	      if (keys.size() > 0)
	        redisTemplate.delete(keys);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
    }
	
	/**
	 * 移除key
	 * @param key
	 * @throws TsException
	 */
	public static void remove(RedisTemplate redisTemplate, final String key) {
	    try {
	      // A missing key causes no delete command.
	      if (exists(redisTemplate, key))
	        redisTemplate.delete(key);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}
	
	/**
	 * 验证key是否存在
	 * @param key
	 * @return
	 * @throws TsException
	 */
	public static boolean exists(RedisTemplate redisTemplate, final String key) {
	    try {
	      return redisTemplate.hasKey(key);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}
	
	/**
	 * 获取
	 * @param key
	 * @return
	 * @throws TsException
	 */
	public static <T> T get(RedisTemplate redisTemplate, final String key) {
	    try {
	      ValueOperations<Serializable, T> operations = redisTemplate.opsForValue();
	      return (T) operations.get(key);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}
	
	/**
	 * 对一个key-value的值进行加减操作
	 * Long increment = operations.increment("test", 100);
	 * @param redisTemplate
	 * @param key
	 * @param value
	 * @return
	 * @throws TsException
	 */
	public static <T> long increment(RedisTemplate redisTemplate, String key, long value) {
	    try {
	      ValueOperations<Serializable, T> operations = redisTemplate.opsForValue();
	      // A missing key starts from 0, e.g. increment of 5 on a missing key returns 5. A
	      // negative value decrements.
	      return operations.increment(key, value);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}	
	
	
	/**
	 * HashSet
	 * @param key
	 * @param hashKey
	 * @param value
	 * @throws TsException
	 */
	public static <K, V> void hashSet(RedisTemplate redisTemplate, String key, K hashKey, V value) {
	    try {
	      HashOperations<String, K, V> hash = redisTemplate.opsForHash();
	      hash.put(key, hashKey, value);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}		
	
	/**
	 * hashGet
	 * @param redisTemplate
	 * @param key
	 * @param hashKey
	 * @return
	 * @throws TsException
	 */
	public static <K, V> V hashGet(RedisTemplate redisTemplate, String key, K hashKey) {
	    try {
	      HashOperations<String, K, V> hash = redisTemplate.opsForHash();
	      return hash.get(key, hashKey);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}

	/**
	 * 获取hashkeys
	 * @param redisTemplate
	 * @param key
	 * @return
	 * @throws TsException
	 */
	public static <HK, HV> Set<HK> hashKeys(RedisTemplate redisTemplate, String key) {
	    try {
	      HashOperations<String, HK, HV> hash = redisTemplate.opsForHash();
	      return hash.keys(key);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}	
	

	/**
	 * 移除hash中的值
	 * @param redisTemplate
	 * @param masterKey
	 * @param hashKey
	 * @throws TsException
	 */
	public static <K> void hashDel(RedisTemplate redisTemplate, String masterKey, K... hashKey) {
	    try {
	      HashOperations<String, Object, Object> hash = redisTemplate.opsForHash();
	      hash.delete(masterKey, hashKey);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}
	
	/**
	 * 向List中插入数据
	 * @param redisTemplate
	 * @param k
	 * @param v
	 */
	@SuppressWarnings("rawtypes")
	public static <V> void listPush(RedisTemplate redisTemplate, String k, V v) {
		try {
			ListOperations<String, V> list = redisTemplate.opsForList();
			List lists = null;
			//自动判断是集合
			if(v instanceof List) {
				lists = (List) v;
				if(lists != null && !lists.isEmpty()) {
					for(Object o : lists) {
						if(o instanceof Map) {
							((ListOperations) list).rightPush(k, SysJson.toJson(o));
						}else {
							list.rightPush(k, (V)o);
						}
					}
				}
			}else {
				list.rightPush(k, v);
			}
		}catch(Exception e) {
			throw new TsException(e);
		}
	}
	
	/**
	 * 删除List中第一条字段值匹配的数据
	 * @param redisTemplate
	 * @param k
	 * @param field
	 * @param value
	 */
	public static boolean listDel(RedisTemplate redisTemplate, String k, String field, String value) {
		boolean flag = false;
		try {
			ListOperations<String, String> list = redisTemplate.opsForList();
			List<String> lists = list.range(k, 0, -1);
			if(lists != null && !lists.isEmpty()) {
				// Matching is textual on the stored JSON. Field "id" with value "7" looks for
				// "id":"7", so it only matches string-valued fields written with no space after
				// the colon.
				String find = "\"" + field + "\":\"" + value + "\"";
				String item = "";
				int itemIndex = -1;
				for(int i = 0; i < lists.size(); i++) {
					item = lists.get(i);
					if(item.indexOf(find) >= 0) {
						itemIndex = i;
						break;
					}
				}
				
				if(itemIndex > -1) {
					// LREM with count 1 removes the first element equal to item. The flag is true
					// if it was removed.
					flag = list.remove(k, 1, item) > 0;
				}
			}
		}catch(Exception e) {
			throw new TsException(e);
		}
	return flag;
	}
	
	/**
	 * 获取List中指定范围的数据
	 * @param redisTemplate
	 * @param k
	 * @param b
	 * @param e
	 */
	public static <T> List<T> listRange(RedisTemplate redisTemplate, String k, long b, long e) {
		try {
			ListOperations<String, T> list = redisTemplate.opsForList();
			// Both bounds are inclusive, and negative indexes count from the tail.
			return list.range(k, b, e);
		}catch(Exception ex) {
			throw new TsException(ex);
		}
	}
	
	/**
	 * 获取List中指定范围的数据并转换为Map
	 * @param redisTemplate
	 * @param k
	 * @param b
	 * @param e
	 */
	public static List<HashMap<String, Object>> listGet(RedisTemplate redisTemplate, String k, long b, long e) {
		List<HashMap<String, Object>> newList= new ArrayList<HashMap<String, Object>>();
		
		try {
			ListOperations<String, String> list = redisTemplate.opsForList();
			List<String> lists = list.range(k, b, e);
			if(lists != null && !lists.isEmpty()) {
				for(String s : lists) {
					newList.add(SysJson.toHashMap(s));
				}
			}
			return newList;
		}catch(Exception ex) {
			throw new TsException(ex);
		}
	}

	/**
	 * 查找List中第一条字段值匹配的数据
	 * @param redisTemplate
	 * @param k
	 * @param field
	 * @param value
	 */
	public static HashMap<String, Object> listSearch(RedisTemplate redisTemplate, String k, String field, String value) {
		HashMap<String, Object> map = null;
		try {
			ListOperations<String, String> list = redisTemplate.opsForList();
			List<String> lists = list.range(k, 0, -1);
			if(lists != null && !lists.isEmpty()) {
				String find = "\"" + field + "\":\"" + value + "\"";
				String item = "";
				int itemIndex = -1;
				for(int i = 0; i < lists.size(); i++) {
					item = lists.get(i);
					if(item.indexOf(find) >= 0) {
						itemIndex = i;
						break;
					}
				}
				
				if(itemIndex > -1) {
					// The element is read again at the position found in the snapshot taken above.
					item = list.index(k, itemIndex);
					map = SysJson.toHashMap(item);
				}
			}
		}catch(Exception e) {
			throw new TsException(e);
		}
		return map;
	}	
	
	/**
	 * 向Set中插入数据
	 * @param redisTemplate
	 * @param key
	 * @param value
	 */
	public static <V> void setAdd(RedisTemplate redisTemplate, String key, V value) {
	    try {
	      SetOperations<String, V> set = redisTemplate.opsForSet();
	      set.add(key, value);
	    } catch (Exception e) {
	      throw new TsException(e);
	    }
	}

	/**
	 * 获取Set中数据
	 * @param redisTemplate
	 * @param key
	 * @return
	 * @throws TsException
	 */
	public static Set<Object> setMembers(RedisTemplate redisTemplate, String key) {
		try {
			SetOperations<String, Object> set = redisTemplate.opsForSet();
			return set.members(key);
		}catch(Exception e) {
			throw new TsException(e);
		}
	}
	
	/**
	 * 向有序集合K中添加value和score分数
	 * @param redisTemplate
	 * @param key
	 * @param value
	 * @param score
	 */
	public static <V> void zAdd(RedisTemplate redisTemplate, String key, V value, double score) {
		try {
			ZSetOperations<String, Object> zset = redisTemplate.opsForZSet();
			zset.add(key, value, score);
		}catch(Exception e) {
			throw new TsException(e);
		}
	}
	
	/**
	 * 根据score分数返回有序集合指定的值
	 * @param redisTemplate
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws TsException
	 */
	public static <V> Set<V> rangeByScore(RedisTemplate redisTemplate, String key, long min, long max) { 
		try {
			ZSetOperations<String, V> zset = redisTemplate.opsForZSet();
			// Both score bounds are inclusive.
			return zset.rangeByScore(key, min, max);
		}catch(Exception e) {
			throw new TsException(e);
		}
	}	
	
	/**
	 * 弹出List中的数据
	 * @param redisTemplate
	 * @param k
	 * @return
	 */
	public static <V> V listPop(RedisTemplate redisTemplate, String k) {
		try {
			ListOperations<String, V> list = redisTemplate.opsForList();
			// Returns null when the list is empty or the key is missing.
			return list.leftPop(k);
		}catch(Exception e) {
			throw new TsException(e);
		}
	}
	
	/**
	 * 获取List大小
	 * @param redisTemplate
	 * @param k
	 */
	public static long listSize(RedisTemplate redisTemplate, String k) {
		ListOperations<String, Object> list = redisTemplate.opsForList();
		// Exceptions here are not wrapped in TsException.
		return list.size(k);
	}

	/**
	 * 指定缓存失效时间
	 * @param key 键
	 * @param timeout 时间(秒)
	 * @return
	 */
	public static boolean expire(RedisTemplate redisTemplate, String key, long timeout) {
		try {
	        return redisTemplate.expire(key, timeout, TimeUnit.SECONDS);
	    } catch (Exception e) {
	    	throw new TsException(e);
	    }
	}
	
	/**
	 * 根据key 获取过期时间
	 * @param key 键 不能为null
	 * @return 时间(秒)
	 */
	public static long getExpire(RedisTemplate redisTemplate, String key) {
		try {
	        // The result is in seconds. Redis reports -1 for a key without TTL and -2 for a
	        // missing key.
	        return redisTemplate.getExpire(key);
		}catch(Exception e) {
			throw new TsException(e);
		}
	}
	
	/**
	 * 取得排序数据
	 * @param redisTemplate
	 * @param key
	 * @param sortKey
	 * @param isDesc
	 * @param off
	 * @param num
	 * @return
	 */
	public static <T> List<T> sortPageList(RedisTemplate redisTemplate, String key, String sortKey, boolean isDesc,int off, int num) { 
		List<T> result = null;
		try {
			// The sort keys are looked up as sortKey + ":" + element, in the same way as
			// SysRedis.listSort.
			SortQueryBuilder<String> builder = SortQueryBuilder.sort(key);
			//按照sortKey排序
			builder.by(sortKey + ":*");
			//获取按照id排序的Id集合
			builder.get("#");   
			//降序
			if(isDesc) { 
				// Without this call the sort runs ascending.
				builder.order(SortParameters.Order.DESC);
			}  
			//分页
			builder.limit(off,num);
	
			// Skips off elements and returns at most num. With GET "#", the result is the sorted
			// elements themselves.
			result = redisTemplate.sort(builder.build());
		}catch(Exception e) {
			throw new TsException(e);
		}
		return result;
	}
	
	

}
