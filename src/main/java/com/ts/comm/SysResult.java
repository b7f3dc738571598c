/*
 * Runs a query and packages its rows, first row, total and paging data as one result object for
 * the front end. The paged constructor counts the full result with a wrapped count(1) query, but
 * on pages after the first it reuses a per-thread cached total when the SQL and parameters match
 * the previous call. Every failure goes through onSetErrorMsg, which always ends by throwing.
 */
package com.ts.comm;

import com.ts.exception.TsException;
import com.ts.jdbc.SysDB;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 平台统一结果处理类
 */
public class SysResult {
	private Logger log = LoggerFactory.getLogger(SysResult.class);
	private int pageSize;
	private int pageNumber;
	private int total;
	private List<?> rows;
	private Map<String, Object> maprow;
	private String msg;

	private String detailMsg;

	// 操作结果
	private Object objOther;

	public Object getObjOther() {
		return objOther;
	}

	public void setObjOther(Object objOther) {
		this.objOther = objOther;
	}

	public SysResult() {
	}

	/**
	 * 加入缓存：每个线程记住上一次统计总数的SQL及参数和它的总数
	 */
	private static final ThreadLocal<Integer> iTotal = ThreadLocal.withInitial(() -> 0);
	/**
	 * Holds the SQL text joined with the parameter map's string form from this thread's last paged
	 * call; together with iTotal it lets later pages skip the count query. Nothing here clears it,
	 * so it persists on the thread between calls.
	 */
	private static final ThreadLocal<String> tmpSQL = ThreadLocal.withInitial(() -> "");

	public SysResult(NamedParameterJdbcTemplate jdbcTemplate, String sql, HashMap<String, Object> map, int iPageNumber,
			int iPageSize) throws TsException {
		setParams(jdbcTemplate, sql, map, iPageNumber, iPageSize);
	}

	private void setParams(NamedParameterJdbcTemplate jdbcTemplate, String sql, HashMap<String, Object> map,
			int iPageNumber, int iPageSize) throws TsException {
		try {

			setPageSize(iPageSize);
			setPageNumber(iPageNumber);

			setRows(SysDB.getRows(jdbcTemplate, sql, iPageNumber, iPageSize, map));// 获取主数据集
	
			if (getRows() != null && !getRows().isEmpty()) {
				// Rows are cast to column-name maps; maprow exposes the first one for callers that
				// need a single record.
				setMaprow(((Map) getRows().get(0)));// 获取头一条数据集
			}
			// Page 1 or lower with a positive size always recounts and refreshes the cache, and
			// size 0 uses the fetched row count. Otherwise the cached total is kept when the key
			// matches: page 1 counts 135, then page 2 with the same SQL and map reports 135
			// without querying.
			if (iPageNumber <= 1 && iPageSize > 0) {
				iTotal.set(SysDB.getIntValue(jdbcTemplate, "select count(1) from (" + sql + ") v", map));
				setTotal(iTotal.get());
			} else if (iPageSize == 0) {
				iTotal.set(getRows().size());
				setTotal(iTotal.get());
			} else {
				if (!tmpSQL.get().equals(sql + map)) {
					iTotal.set(SysDB.getIntValue(jdbcTemplate, "select count(1) from (" + sql + ") v", map));
				}
				setTotal(iTotal.get());
			}
			// Stored after every paged call, so the next call compares against this query.
			tmpSQL.set(sql + map);
		} catch (TsException e) {
			onSetErrorMsg(e);
		}

	}

	/**
	 * 
	 * @param jdbcTemplate NamedParameterJdbcTemplate
	 * @param sql          SQL语句
	 * @param map          参数集
	 * @throws TsException
	 */
	public SysResult(NamedParameterJdbcTemplate jdbcTemplate, String sql, HashMap<String, Object> map)
			throws TsException {
		try {
			setRows(SysDB.getRows(jdbcTemplate, sql, map));
			if (getRows() != null && !getRows().isEmpty()) {
				setMaprow(((Map) getRows().get(0)));
			}

			setTotal(getRows().size());

		} catch (Exception e) {
			onSetErrorMsg(e);
		}
	}

	public SysResult(NamedParameterJdbcTemplate jdbcTemplate, String sql) throws TsException {
		try {
			setRows(SysDB.getRows(jdbcTemplate, sql));
			if (getRows() != null && !getRows().isEmpty()) {
				setMaprow(((Map) getRows().get(0)));
			}

			setTotal(getRows().size());
		} catch (Exception e) {
			onSetErrorMsg(e);
		}
	}

	/**
	 * The message is taken from the TsException itself, then its cause's localized message, then
	 * the cause's own TsException message. Other exceptions use their localized message, or a
	 * fixed text plus the stack trace when that is empty.
	 */
	public void onSetErrorMsg(Exception e) {
		if (e instanceof TsException) {
			String msg = ((TsException) e).getExceptionMsg();

			if (SysString.isEmpty(msg)) {
				msg = e.getCause().getLocalizedMessage();
			}

			if (SysString.isEmpty(msg) && e.getCause() instanceof TsException) {
				msg = ((TsException) e.getCause()).getExceptionMsg();
			}

			setMsg(msg);

		} else {
			if (SysString.isEmpty(e.getLocalizedMessage())) {
				setMsg("未知错误！" + "\n" + Arrays.toString(e.getStackTrace()));
			} else {
				setMsg(e.getLocalizedMessage());
			}
		}

		log.error(getMsg());

		// A constructor that reaches this never returns an instance.
		throw new RuntimeException(getMsg());
	}

	public Map<String, Object> getMaprow() {
		return maprow;
	}

	public void setMaprow(Map<String, Object> maprow) {
		this.maprow = maprow;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int totalCount) {
		this.total = totalCount;
	}

	public List<?> getRows() {
		return rows;
	}

	public void setRows(List<?> rows) {
		this.rows = rows;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDetailMsg() {
		return detailMsg;
	}

	public void setDetailMsg(String detailMsg) {
		this.detailMsg = detailMsg;
	}
}
