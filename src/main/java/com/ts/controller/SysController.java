/*
 * Three POST endpoints that turn a JSON form parameter "fileData" into an .xlsx download built by
 * SysExcel. Each one parses the JSON, resets the response, sets attachment headers named after the
 * title, and writes the workbook straight to the servlet output stream. exportOne uses rows sent
 * by the client, and exportAll runs an SQL string from the request in a read-only transaction.
 * exportTreeGrid takes prepared grid data and a column count. Any failure is logged and rethrown
 * wrapped in TsException.
 */
package com.ts.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ts.comm.SysResult;
import com.ts.exception.TsException;
import com.ts.office.SysExcel;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class SysController {

	// 日志记录
	Logger log = LoggerFactory.getLogger(SysController.class);

	/**
	 * Used only by exportAll, which hands it to SysExcel to run the requested SQL.
	 */
	@Autowired
	private NamedParameterJdbcTemplate jdbcTemplate;

	/**
	 * 导出单表EXCEL
	 */
	@RequestMapping(value = "/exportOne", method = RequestMethod.POST)
	public SysResult exportExcel(HttpServletRequest request, HttpServletResponse response) {
		ServletOutputStream outputStream = null;
		try {

			String fileData = request.getParameter("fileData");// 获取传入的数据

			JSONObject param = JSONObject.parseObject(fileData);
			// 获取标题
			String title = param.getString("title");
			// 获取字段标题
			JSONArray headArr = param.getJSONArray("headData");
			JSONArray subTitleArr = param.getJSONArray("subTitles");
			JSONArray columnArr = param.getJSONArray("columns");
			JSONArray rowsArr = param.getJSONArray("rows");
			// 页尾字段
			JSONArray footerArr = param.getJSONArray("footer");

			// Clears any buffered output and headers so only the download headers and workbook
			// bytes are sent; it must run before the output stream is obtained.
			response.reset();
			response.setContentType("application/force-download");

			// The title's bytes in the platform default charset are reread as ISO-8859-1, so a
			// non-ASCII title reaches the header byte for byte.
			response.setHeader("Content-Disposition",
					"attachment;filename=" + new String((title + ".xlsx").getBytes(), "iso-8859-1"));

			// 导出EXCEL
			Workbook workbook = SysExcel.exportXLSX(title, headArr, subTitleArr, columnArr,
					rowsArr, footerArr);
			// The stream is closed here on success and again in finally, where a failing second
			// close is ignored.
			outputStream = response.getOutputStream();
			workbook.write(outputStream);
			outputStream.flush();
			outputStream.close();

		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
			// The method declares no throws clause, so TsException must be unchecked; the caught
			// exception becomes its cause.
			throw new TsException(e);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
		// The workbook was written to the response, so no view is rendered.
		return null;
	}

	/**
	 * 按SQL语句导出多行记录明细，SQL在只读事务中执行
	 */
	@Transactional(readOnly = true)
	@RequestMapping(value = "/exportAll", method = RequestMethod.POST)
	public String exportExcelAll(HttpServletRequest request, HttpServletResponse response)   {
		ServletOutputStream outputStream = null;
		try {

			String fileData = request.getParameter("fileData");// 获取传入的数据

			JSONObject param = JSONObject.parseObject(fileData);
			// 获取标题
			String title = param.getString("title");
			// 获取一行字段标题
			JSONArray headArr = param.getJSONArray("headData");
			JSONArray subTitleArr = param.getJSONArray("subTitles");
			// 获取字段
			JSONArray columnArr = param.getJSONArray("columns");
			// The SQL comes from the request and runs with an empty parameter map, so it gets no
			// bound parameter values.
			String sql = param.getString("sql");
			// 页尾字段
			JSONArray footerArr = param.getJSONArray("footer");

			response.reset();
			response.setContentType("application/force-download");

			response.setHeader("Content-Disposition",
					"attachment;filename=" + new String((title + ".xlsx").getBytes(), "iso-8859-1"));

			// 导出EXCEL
			Workbook workbook = SysExcel.exportAllXLSX(title, headArr, subTitleArr,
					columnArr, this.jdbcTemplate, sql, new HashMap<>(), footerArr);
			outputStream = response.getOutputStream();
			workbook.write(outputStream);
			outputStream.flush();
			outputStream.close();

		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
			throw new TsException(e);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
		// The workbook is already in the response, so returning null renders no view.
		return null;
	}

	/**
	 * Makes no database call, so unlike exportAll it runs without a transaction.
	 */
	@PostMapping("/exportTreeGrid")
	public String exportTreeGrid(HttpServletRequest request, HttpServletResponse response) {
		ServletOutputStream outputStream = null;

		try {
			String fileData = request.getParameter("fileData");// 获取传入的数据

			JSONObject param = JSONObject.parseObject(fileData);
			// 获取标题
			String title = param.getString("title");
			// 获取副标题
			JSONArray subTitleArr = param.getJSONArray("subTitles");
			// 获取列数
			int columnSize = param.getIntValue("columnNum");
			// 获取数据
			JSONArray gridData = param.getJSONArray("gridData");
			// 页尾字段
			JSONArray footerArr = param.getJSONArray("footer");

			response.reset();
			response.setContentType("application/force-download");

			response.setHeader("Content-Disposition",
					"attachment;filename=" + new String((title + ".xlsx").getBytes(), "iso-8859-1"));

			// 导出EXCEL
			XSSFWorkbook workbook = SysExcel.exportTree(title, subTitleArr, columnSize,
					gridData, footerArr);
			outputStream = response.getOutputStream();
			workbook.write(outputStream);
			outputStream.flush();
			outputStream.close();

		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
			throw new TsException(e);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}

		return null;
	}

}
