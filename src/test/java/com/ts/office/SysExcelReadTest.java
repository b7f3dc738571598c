/*
 * Builds small xls and xlsx workbooks in memory, with or without a password, and checks SysExcel
 * against them. readExcel must return the header cells in objOther and the data rows keyed F0, F1
 * and onward. The test also checks sheet names, row and column counts, and column letters. The
 * data cover strings, numbers, a formatted date, formulas, a literal boolean, a missing cell and
 * an error value.
 */
package com.ts.office;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.comm.SysResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class SysExcelReadTest {

	/**
	 * The exact message readExcel throws for a wrong password.
	 */
	private static final String PROMPT = "您上传的Excel文件有密码保护，请输入正确的密码！";

	/**
	 * A sheet named "data": header name/amount/day/=1+1, a row a, 12.5, 2020-03-04 (date-formatted), =B2>10,
	 * an empty row, then b, TRUE, (none), #DIV/0!.
	 */
	private static byte[] book(Workbook wb, String password) throws Exception {
		Sheet sheet = wb.createSheet("data");
		// A second sheet, so getSheetName has more than one name to list.
		wb.createSheet("other");
		Row head = sheet.createRow(0);
		head.createCell(0).setCellValue("name");
		head.createCell(1).setCellValue("amount");
		head.createCell(2).setCellValue("day");
		head.createCell(3).setCellFormula("1+1");
		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue("a");
		row.createCell(1).setCellValue(12.5);
		CellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		Calendar day = Calendar.getInstance();
		day.set(2020, Calendar.MARCH, 4);
		row.createCell(2).setCellValue(day.getTime());
		row.getCell(2).setCellStyle(dateStyle);
		row.createCell(3).setCellFormula("B2>10");
		// Row 2 is never created; the read expects only two data rows, so the empty row is
		// skipped.
		Row afterGap = sheet.createRow(3);
		afterGap.createCell(0).setCellValue("b");
		afterGap.createCell(1).setCellValue(true);
		afterGap.createCell(3).setCellErrorValue(FormulaError.DIV0.getCode());
		// Evaluates the formulas so cached results exist: the header 1+1 reads as 2.0 and B2>10
		// reads as true.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (password == null) {
			wb.write(out);
		} else if (wb instanceof HSSFWorkbook) {
			Biff8EncryptionKey.setCurrentUserPassword(password);
			wb.write(out);
			Biff8EncryptionKey.setCurrentUserPassword(null);
		} else {
			// xlsx encryption writes the workbook through an agile-mode encrypting stream into a
			// POIFS container, which becomes the file bytes.
			POIFSFileSystem fs = new POIFSFileSystem();
			Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
			encryptor.confirmPassword(password);
			try (OutputStream os = encryptor.getDataStream(fs)) {
				wb.write(os);
			}
			fs.writeFilesystem(out);
		}
		return out.toByteArray();
	}

	private static void assertRead(byte[] file, String password) {
		// With all three int arguments 0, row 0 of the first sheet serves as the header here.
		SysResult sr = SysExcel.readExcel(new ByteArrayInputStream(file), 0, 0, 0, password);
		List<?> heads = (List<?>) sr.getObjOther();
		assertEquals(4, heads.size());
		assertEquals("F1", ((HashMap<?, ?>) heads.get(1)).get("field"));
		assertEquals("amount", ((HashMap<?, ?>) heads.get(1)).get("title"));
		// The header formula cell yields its numeric result, 2.0, as the title.
		assertEquals(2.0, ((HashMap<?, ?>) heads.get(3)).get("title"));
		HashMap<?, ?> row = (HashMap<?, ?>) sr.getRows().get(0);
		assertEquals(2, sr.getRows().size());
		assertEquals("a", row.get("F0"));
		// Numbers stay doubles, the date becomes "2020-03-04", and a boolean formula result stays
		// a Boolean.
		assertEquals(12.5, row.get("F1"));
		assertEquals("2020-03-04", row.get("F2"));
		assertEquals(true, row.get("F3"));
		HashMap<?, ?> last = (HashMap<?, ?>) sr.getRows().get(1);
		// In the last row the literal boolean reads "TRUE", the missing cell reads "", and the
		// error reads "#DIV/0!".
		assertEquals(Arrays.asList("b", "TRUE", "", "#DIV/0!"), Arrays.asList(last.get("F0"), last.get("F1"), last.get("F2"), last.get("F3")));
	}

	private static void assertWrongPassword(byte[] file) {
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> SysExcel.readExcel(new ByteArrayInputStream(file), 0, 0, 0, "wrong"));
		assertEquals(PROMPT, e.getMessage());
	}

	@Test
	void readsPasswordProtectedXlsxAndXls() throws Exception {
		byte[] xlsx = book(new XSSFWorkbook(), "pw");
		byte[] xls = book(new HSSFWorkbook(), "pw");
		assertRead(xlsx, "pw");
		assertRead(xls, "pw");
		assertWrongPassword(xlsx);
		assertWrongPassword(xls);
		// Clears the per-thread xls password so later tests on this thread open files without it.
		Biff8EncryptionKey.setCurrentUserPassword(null);
	}

	@Test
	void readsPlainWorkbooksAndTheirSheets() throws Exception {
		for (Workbook wb : new Workbook[] { new XSSFWorkbook(), new HSSFWorkbook() }) {
			byte[] file = book(wb, null);
			assertRead(file, null);
			assertEquals(Arrays.asList("data", "other"), SysExcel.getSheetName(new ByteArrayInputStream(file), ""));
			// Rows 0 to 3 count as 4, even though row 2 is empty.
			assertEquals(4, SysExcel.getSheetRow(new ByteArrayInputStream(file), 0, null));
			assertEquals(4, SysExcel.getColumnCount(wb.getSheetAt(0), 2));
		}
		// Column letters map to a zero-based index: AB gives 1 * 26 + 2 - 1 = 27.
		assertEquals(27, new SysExcel().getCellCol("AB12"));
		// Bytes that are not a workbook raise a runtime exception.
		assertThrows(RuntimeException.class,
				() -> SysExcel.readExcel(new ByteArrayInputStream("not excel".getBytes()), 0, 0, 0, null));
	}
}
