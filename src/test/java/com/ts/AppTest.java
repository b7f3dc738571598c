/*
 * Integration tests that start the whole application on a random port. They post JSON in a
 * fileData form field to the export endpoints and parse the returned bytes as xlsx. They also
 * check how errors are rendered for HTML and JSON clients, SysResult paging over a table built in
 * @BeforeAll, and the SysRedisTemplate commands. The PER_CLASS lifecycle lets the non-static
 * @BeforeAll run once on the instance that holds the injected beans.
 */
package com.ts;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ts.comm.SysResult;
import com.ts.exception.TsException;
import com.ts.jdbc.SysRedisTemplate;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/** The started application, over the PostgreSQL and Redis that scripts/services.sh starts. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Import(AppTest.FailingController.class)
class AppTest {

	/**
	 * Bound to the random port, so relative paths such as /exportOne reach the running server.
	 */
	@Autowired
	TestRestTemplate http;
	@Autowired
	NamedParameterJdbcTemplate jdbc;
	@Autowired
	StringRedisTemplate redis;

	@RestController
	static class FailingController {
		@GetMapping("/fail")
		public String fail() {
			throw new IllegalStateException("boom");
		}

		@GetMapping("/tsfail")
		public String tsFail() {
			throw new TsException("无法连接FTP");
		}
	}

	/**
	 * Drops and recreates the table so no rows survive from earlier runs. Dept A holds ids 1 to 5
	 * and dept B only id 6, which the paging totals rely on.
	 */
	@BeforeAll
	void table() {
		jdbc.getJdbcOperations().execute("drop table if exists apptest_emp");
		jdbc.getJdbcOperations().execute("create table apptest_emp(id int, name varchar(20), dept varchar(5), salary numeric(10,2))");
		jdbc.getJdbcOperations().execute("insert into apptest_emp values (1,'a','A',1234.50),(2,'b','A',99.00),"
				+ "(3,'c','A',1000),(4,'d','A',1),(5,'e','A',2),(6,'f','B',3)");
	}

	/**
	 * Posts fileData as a form field, requires HTTP 200, and opens the body as an xlsx workbook,
	 * returning its first sheet.
	 */
	private Sheet export(String path, String fileData) throws Exception {
		LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("fileData", fileData);
		ResponseEntity<byte[]> response = http.postForEntity(path, form, byte[].class);
		assertEquals(200, response.getStatusCodeValue());
		return new XSSFWorkbook(new ByteArrayInputStream(response.getBody())).getSheetAt(0);
	}

	/**
	 * Row iteration visits only cells that exist, so uncreated cells add nothing to the list.
	 */
	private static List<String> texts(Row row) {
		List<String> texts = new ArrayList<>();
		row.forEach(cell -> texts.add(cell.toString()));
		return texts;
	}

	@Test
	void exportOneWritesHeaderRowsSumAndFooter() throws Exception {
		// Expected layout: title on row 0, subtitle on row 1, two header rows 2 and 3, data rows 4
		// and 5, the column footer on row 6, and footer text on row 7.
		Sheet sheet = export("/exportOne", "{\"title\":\"员工\",\"subTitles\":[\"2026年\"],"
				+ "\"headData\":[[{\"title\":\"姓名\",\"rowspan\":2},{\"title\":\"信息\",\"colspan\":2}],[{\"title\":\"状态\"},{\"title\":\"工资\"}]],"
				+ "\"columns\":[{\"field\":\"name\",\"colspan\":1,\"footer\":\"合计\"},{\"field\":\"state\",\"colspan\":1},{\"field\":\"pay\",\"colspan\":1,\"footer\":\"12.345\"}],"
				+ "\"rows\":[{\"name\":\"张三\",\"state\":\"true\",\"pay\":\"100\"},{\"name\":\"李四\",\"state\":\"false\",\"pay\":\"200\"}],"
				+ "\"footer\":[\"制表人\"]}");
		assertEquals("员工", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("2026年", sheet.getRow(1).getCell(0).getStringCellValue());
		// A colspan 2 header is written into both covered cells, so its title appears twice.
		assertEquals(Arrays.asList("姓名", "信息", "信息"), texts(sheet.getRow(2)));
		// The rowspan 2 header spans sheet rows 3 and 4, which are zero-based rows 2 and 3.
		assertEquals("A3:A4", sheet.getMergedRegion(2).formatAsString());
		assertEquals(Arrays.asList("状态", "工资"), texts(sheet.getRow(3)));
		// The value "true" is written as a check mark, while "false" stays plain text.
		assertEquals(Arrays.asList("张三", "√", "100"), texts(sheet.getRow(4)));
		assertEquals(Arrays.asList("李四", "false", "200"), texts(sheet.getRow(5)));
		assertEquals("合计", sheet.getRow(6).getCell(0).getStringCellValue());
		// The numeric footer "12.345" comes back as a number rounded to 12.35.
		assertEquals(12.35, sheet.getRow(6).getCell(2).getNumericCellValue());
		assertEquals("制表人", sheet.getRow(7).getCell(0).getStringCellValue());

		// With one column there are no merges at all, and with one header row the data start on
		// row 3.
		Sheet one = export("/exportOne", "{\"title\":\"一列\",\"subTitles\":[\"s\"],\"headData\":[[{\"title\":\"姓名\"}]],"
				+ "\"columns\":[{\"field\":\"name\",\"colspan\":1}],\"rows\":[{\"name\":\"张三\"}],\"footer\":[\"f\"]}");
		assertEquals("张三", one.getRow(3).getCell(0).getStringCellValue());
		assertEquals(0, one.getNumMergedRegions());
	}

	@Test
	void exportAllWritesTheQueryResult() throws Exception {
		// FNO is not in the query, yet column 0 holds row numbers from 1. With no subtitle, the
		// headers sit on row 1 and the data start on row 2.
		Sheet sheet = export("/exportAll", "{\"title\":\"all\",\"headData\":[[{\"title\":\"No\"},{\"title\":\"Name\"},{\"title\":\"Pay\"}]],"
				+ "\"columns\":[{\"field\":\"FNO\",\"colspan\":1},{\"field\":\"name\",\"colspan\":1},{\"field\":\"salary\",\"colspan\":1,\"align\":\"right\",\"footer\":\"2333.5\"}],"
				+ "\"sql\":\"select name, salary from apptest_emp where id <= 3 order by id\",\"footer\":[\"end\"]}");
		assertEquals(Arrays.asList("No", "Name", "Pay"), texts(sheet.getRow(1)));
		double[] pay = { 1234.5, 99, 1000 };
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, sheet.getRow(2 + i).getCell(0).getNumericCellValue());
			// Salaries from the query come back as numeric cells, not text.
			assertEquals(pay[i], sheet.getRow(2 + i).getCell(2).getNumericCellValue());
		}
		assertEquals("c", sheet.getRow(4).getCell(1).getStringCellValue());
		assertEquals(2333.5, sheet.getRow(5).getCell(2).getNumericCellValue());
		assertEquals("end", sheet.getRow(6).getCell(0).getStringCellValue());
	}

	@Test
	void exportTreeGridWritesCellsAndWidths() throws Exception {
		// Each gridData cell carries its own text, width and alignment, laid out row by row after
		// the title and subtitle.
		Sheet sheet = export("/exportTreeGrid", "{\"title\":\"tree\",\"subTitles\":[\"sub\"],\"columnNum\":3,\"gridData\":["
				+ "[{\"text\":\"root\",\"width\":120,\"align\":\"left\"},{\"text\":\"10\",\"width\":60,\"align\":\"right\"},{\"text\":\"ok\",\"width\":50,\"align\":\"center\"}],"
				+ "[{\"text\":\"child\",\"width\":120},{\"text\":\"5\",\"width\":60,\"align\":\"right\"},{\"text\":\"no\",\"width\":50,\"align\":\"center\"}]],"
				+ "\"footer\":[\"end\"]}");
		assertEquals("sub", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(Arrays.asList("root", "10", "ok"), texts(sheet.getRow(2)));
		// Alignment is read from the second grid row, so each cell's own alignment is applied.
		assertEquals("RIGHT", sheet.getRow(3).getCell(1).getCellStyle().getAlignmentEnum().name());
		// A width of 60 is stored as 60 * 36 = 2160 column-width units.
		assertEquals(60 * 36, sheet.getColumnWidth(1));
		assertEquals("end", sheet.getRow(4).getCell(0).getStringCellValue());
	}

	/**
	 * Sends only the given Accept header, so the choice between an HTML page and JSON depends on
	 * it alone.
	 */
	private ResponseEntity<String> get(String path, String accept) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Accept", accept);
		return http.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
	}

	@Test
	void errorsComeBackAsPageOrJson() throws Exception {
		// An HTML client asking for an unknown path gets a page that carries the status.
		ResponseEntity<String> page = get("/nope", "text/html");
		assertEquals(404, page.getStatusCodeValue());
		assertTrue(page.getBody().contains("<h1>404</h1>") && page.getBody().contains("404:Not Found"), page.getBody());

		ObjectMapper json = new ObjectMapper();
		for (ResponseEntity<String> r : Arrays.asList(get("/nope", "application/json"), get("/nope.json", "*/*"))) {
			assertEquals(404, r.getStatusCodeValue());
			// For a 404, msgCode is the number 404, while for handled exceptions it is the string
			// "500".
			assertEquals(404, json.readValue(r.getBody(), Map.class).get("msgCode"), r.getBody());
		}

		Map<?, ?> handled = json.readValue(get("/fail", "application/json").getBody(), Map.class);
		assertEquals("boom", handled.get("msg"));
		assertEquals("500", handled.get("msgCode"));
		assertEquals("/fail", handled.get("url"));
		// Only the line count of detailMsg is checked, which must be eight.
		assertEquals(8, handled.get("detailMsg").toString().split("\n").length, handled.get("detailMsg").toString());
		// A TsException's own message reaches msg unchanged.
		assertEquals("无法连接FTP", json.readValue(get("/tsfail", "application/json").getBody(), Map.class).get("msg"));
	}

	@Test
	void sysResultPagesAndTotals() {
		String sql = "select id, name from apptest_emp where dept = :dept order by id";
		HashMap<String, Object> params = new HashMap<>();
		params.put("dept", "A");
		// Page 2 of size 2 over dept A ids 1 to 5 returns ids 3 and 4, while the total still
		// counts all five matches.
		SysResult page = new SysResult(jdbc, sql, params, 2, 2);
		assertEquals(5, page.getTotal());
		assertEquals(2, page.getRows().size());
		assertEquals(3, page.getMaprow().get("id"));
		HashMap<String, Object> other = new HashMap<>();
		other.put("dept", "B");
		// The total follows the bound parameters: dept B has one row even though page 2 lies past
		// it.
		assertEquals(1, new SysResult(jdbc, sql, other, 2, 2).getTotal());

		// A page size of 0 disables paging; the overload without page arguments returns every row.
		assertEquals(5, new SysResult(jdbc, sql, params, 1, 0).getTotal());
		assertEquals(5, new SysResult(jdbc, sql, params).getRows().size());
		SysResult all = new SysResult(jdbc, "select id from apptest_emp order by id desc");
		assertEquals(6, all.getTotal());
		assertEquals(6, all.getMaprow().get("id"));

		// A failing query surfaces as a runtime exception whose message names the missing table.
		RuntimeException e = assertThrows(RuntimeException.class, () -> new SysResult(jdbc, "select * from no_such_table", params, 1, 10));
		assertTrue(e.getMessage().contains("no_such_table"), e.getMessage());
	}

	@Test
	void redisTemplateCommands() {
		// Every key shares this prefix, so removePattern clears leftovers before the test and
		// after it.
		String k = "sysredistemplate:test:";
		SysRedisTemplate.removePattern(redis, k + "*");
		assertTrue(SysRedisTemplate.set(redis, k + "s", "v"));
		assertEquals("v", SysRedisTemplate.get(redis, k + "s"));
		SysRedisTemplate.hashSet(redis, k + "h", "f", "hv");
		assertEquals("hv", SysRedisTemplate.hashGet(redis, k + "h", "f"));

		List<Map<String, Object>> rows = new ArrayList<>();
		for (String id : new String[] { "1", "2", "3" }) {
			Map<String, Object> row = new HashMap<>();
			row.put("id", id);
			rows.add(row);
		}
		// The map rows are read back as maps by position, by field search, and after deletion by
		// field value.
		SysRedisTemplate.listPush(redis, k + "list", rows);
		assertEquals("1", SysRedisTemplate.listGet(redis, k + "list", 0, -1).get(0).get("id"));
		assertEquals("2", SysRedisTemplate.listSearch(redis, k + "list", "id", "2").get("id"));
		assertTrue(SysRedisTemplate.listDel(redis, k + "list", "id", "2"));
		assertEquals(2, SysRedisTemplate.listSize(redis, k + "list"));

		SysRedisTemplate.zAdd(redis, k + "z", "low", 1);
		SysRedisTemplate.zAdd(redis, k + "z", "high", 9);
		// Only members whose scores fall within 0 to 5 are returned.
		assertEquals("[low]", SysRedisTemplate.rangeByScore(redis, k + "z", 0, 5).toString());

		// An id list plus weight keys w:1, w:2 and w:3 for sortPageList. Weights 30, 10 and 20
		// order the ids 1, 3, 2 descending and 2, 3, 1 ascending.
		redis.opsForList().rightPushAll(k + "ids", "1", "2", "3");
		SysRedisTemplate.set(redis, k + "w:1", "30");
		SysRedisTemplate.set(redis, k + "w:2", "10");
		SysRedisTemplate.set(redis, k + "w:3", "20");
		// Passing true sorts descending, so start 0 and count 2 give 1, 3. Ascending with start 1
		// and count 2 gives 3, 1.
		assertEquals(Arrays.asList("1", "3"), SysRedisTemplate.sortPageList(redis, k + "ids", k + "w", true, 0, 2));
		assertEquals(Arrays.asList("3", "1"), SysRedisTemplate.sortPageList(redis, k + "ids", k + "w", false, 1, 2));
		SysRedisTemplate.removePattern(redis, k + "*");
	}
}
