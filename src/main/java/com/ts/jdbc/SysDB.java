/*
 * Query helpers over NamedParameterJdbcTemplate that wrap every failure in TsException. The paged
 * getRows wraps the caller's SQL in a subquery with limit/offset parameters and delegates to the
 * plain getRows, which substitutes an empty parameter map for null. getIntValue reads a single
 * integer result.
 */
package com.ts.jdbc;

import com.ts.exception.TsException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 数据库查询共用类，出错时抛出TsException
 */
public class SysDB {

	/**
	 * 分页获取数据集
	 * @param pageNumber 页码，从1开始
	 * @param pageSize 每页行数，0表示所有行
	 */
	public static List<Map<String, Object>> getRows(NamedParameterJdbcTemplate jdbcTemplate, String sql, int pageNumber,
			int pageSize, HashMap<String, Object> params) throws TsException {
		if (pageSize <= 0) {
			return getRows(jdbcTemplate, sql, params);
		}
		// The caller's map is copied, so the paging keys are never added to it.
		HashMap<String, Object> pageParams = params == null ? new HashMap<>() : new HashMap<>(params);
		pageParams.put("sysPageSize", pageSize);
		// Page numbers below 1 count as 1; page 2 with size 2 gives offset (2 - 1) * 2 = 2.
		pageParams.put("sysPageOffset", (Math.max(pageNumber, 1) - 1) * pageSize);
		return getRows(jdbcTemplate, "select * from (" + sql + ") v limit :sysPageSize offset :sysPageOffset", pageParams);
	}

	public static List<Map<String, Object>> getRows(NamedParameterJdbcTemplate jdbcTemplate, String sql,
			HashMap<String, Object> params) throws TsException {
		try {
			return jdbcTemplate.queryForList(sql, params == null ? new HashMap<>() : params);
		} catch (Exception e) {
			throw new TsException(e);
		}
	}

	public static List<Map<String, Object>> getRows(NamedParameterJdbcTemplate jdbcTemplate, String sql)
			throws TsException {
		return getRows(jdbcTemplate, sql, null);
	}

	/**
	 * 获取查询结果的整数值，如 select count(1) ...
	 */
	public static int getIntValue(NamedParameterJdbcTemplate jdbcTemplate, String sql, HashMap<String, Object> params)
			throws TsException {
		try {
			Integer value = jdbcTemplate.queryForObject(sql, params == null ? new HashMap<>() : params, Integer.class);
			// A null result reads as 0.
			return value == null ? 0 : value;
		} catch (Exception e) {
			throw new TsException(e);
		}
	}
}
