/*
 * Reads and writes Excel workbooks with Apache POI. Reading goes through getWorkbook, which opens
 * a plain or password-protected .xls or .xlsx stream. readExcel, getSheetName and getSheetRow
 * build on it to return one sheet's cells as header and row maps, the sheet names, or a row count.
 * Writing builds a new sheet from the top down, and each step appends below sheet.getLastRowNum():
 * a merged title row, subtitle rows, a multi-row header laid out by getHeader, data rows from a
 * JSON array or a SQL row set, an optional sum row, and footer lines. setSheetStyle creates a new
 * cell style and font on every call, so each export makes its own set of styles.
 */
package com.ts.office;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ts.comm.SysNumber;
import com.ts.comm.SysResult;
import com.ts.comm.SysString;
import com.ts.exception.TsException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.format.CellDateFormatter;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * excel操作共用类
 *
 */
public class SysExcel {
	
	
	/**
	 * These are the messages POI gives when a password check fails. Exception texts are matched
	 * against them and turned into a prompt asking for the correct password.
	 */
	private final static String EXCEL_DEFAULTPASSWORD_ERROR = "Default password is invalid for salt/verifier/verifierHash";
	private final static String EXCEL_SUPPLIEDPASSWORD_ERROR = "Supplied password is invalid for salt/verifier/verifierHash";
	
	/**
	 * 获取excel workbook对象
	 * @param is
	 * @param sPassWord
	 * @return
	 * @throws TsException
	 */
	public static Workbook getWorkbook(InputStream is,String sPassWord) throws TsException{
		Workbook wbObj = null;
		BufferedInputStream binput = null;
		POIFSFileSystem poifs = null;
		EncryptionInfo ept = null;
		Decryptor d = null;
		try{
			// With no password, the stream goes straight to WorkbookFactory, which tells .xls from
			// .xlsx by itself. With a password, the stream is read as an OLE2 container, the form
			// both encrypted formats use.
			if(!SysString.isEmpty(sPassWord)) {
				binput = new BufferedInputStream(is);
				poifs = new POIFSFileSystem(binput);
				
				// An encrypted .xls keeps its "Workbook" entry; an encrypted .xlsx holds "EncryptionInfo" instead.
				boolean isXls03 = poifs.getRoot().hasEntry("Workbook");
				
				try {
					if(isXls03) {
						// POI decrypts an .xls while parsing it, using the password set here for
						// the current thread.
						Biff8EncryptionKey.setCurrentUserPassword(sPassWord);
						wbObj = WorkbookFactory.create(poifs);
					}else {
						// An encrypted .xlsx is a package inside the container. The password is
						// checked against the stored verifier first, and only on success is the
						// decrypted stream passed to WorkbookFactory.
						ept = new EncryptionInfo(poifs);
						d = Decryptor.getInstance(ept);
						if(!d.verifyPassword(sPassWord)) {
							throw new TsException("您上传的Excel文件有密码保护，请输入正确的密码！");
						}
						wbObj = WorkbookFactory.create(d.getDataStream(poifs));
					}
				}catch(TsException e) {
					// A TsException is rethrown unchanged unless its message is one of the two
					// password-failure texts.
					if(SysString.toString(e.getLocalizedMessage()).equals(EXCEL_DEFAULTPASSWORD_ERROR) || SysString.toString(e.getLocalizedMessage()).equals(EXCEL_SUPPLIEDPASSWORD_ERROR)) {
						throw new TsException("您上传的Excel文件有密码保护，请输入正确的密码！");
					}else {
						throw e;
					}
				}
			}else {
				wbObj = WorkbookFactory.create(is);
			}
			return wbObj;
		}catch(Exception e){
			// Every exception from the block ends here, including a TsException raised above. A
			// password-failure message becomes the password prompt, and anything else is wrapped
			// in a new TsException.
			if(SysString.toString(e.getLocalizedMessage()).equals(EXCEL_DEFAULTPASSWORD_ERROR) || SysString.toString(e.getLocalizedMessage()).equals(EXCEL_SUPPLIEDPASSWORD_ERROR)) {
				throw new TsException("您上传的Excel文件有密码保护，请输入正确的密码！");
			}else {
				throw new TsException(e);
			}
		}
	}
	
	/**
	 * Column count is the widest physical cell count among the row at begRow and the rows after
	 * it, up to five rows in all and never past the last row.
	 */
	private static int getCellCount(Sheet sheet, Row row, int begRow){
		int cellCount = row.getPhysicalNumberOfCells();
		
		// For example, with begRow 3 on a sheet whose last row index is 5, endRow 8 is capped at
		// 6, so rows 3, 4 and 5 are checked.
		int endRow = begRow + 5;
		if(endRow > sheet.getLastRowNum() + 1){
			endRow= sheet.getLastRowNum() + 1;
		}
		for (int i = begRow; i < endRow; i++){
			row = sheet.getRow(i);
			if (row != null){
				// The physical count ignores gaps, so a row with cells only in columns 0 and 4
				// counts as 2.
				if (row.getPhysicalNumberOfCells() > cellCount){
					cellCount = row.getPhysicalNumberOfCells();
				}
			}
		}
		
		return cellCount;
	}
	
	/**
	 * 读取excel内容
	 * @param is 
	 * @param sheetIndex	 第几个工作表
	 * @param wantCount 	 读取行数，0表示所有
	 * @param begRow 		开始读取行下标
	 * @param password 		excel密码
	 * @return SysResult	 
	 */
	public static SysResult readExcel(InputStream is,int sheetIndex,int wantCount,int begRow,String password){
		// The first row read, begRow, becomes the header list, stored with setObjOther. Each later
		// row becomes a map from F0, F1, and so on to the cell value, stored with setRows.
		// Failures are recorded on the result instead of thrown, and the stream is closed in every
		// case.
		SysResult sr = new SysResult();
		Workbook wbObj = null;
		Sheet sheetObj = null;
		Row rowObj = null;
		Cell cellObj = null;
		FormulaEvaluator formulaEva = null;
		
		String fmt = null;
		int rowCount = 0;//总行数
		int iCellCount = 0;//每行的列数
		
		ArrayList<HashMap<String,Object>> results = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> map = null;
		ArrayList<HashMap> heads = new ArrayList<HashMap>();
		
		try{
			wbObj = getWorkbook(is,password);
			sheetObj = wbObj.getSheetAt(sheetIndex);
			if(null == sheetObj){
			}else {
				// Counted up to the last row index, so rows after empty ones are read too.
				rowCount = sheetObj.getLastRowNum() + 1;
				// wantCount limits the rows only when it is below the physical row count; 0 or a
				// larger value reads to the end. The count starts at begRow, so begRow 1 with
				// wantCount 10 reads rows 1 to 10. Indexes past the last row return null and are
				// skipped.
				if(wantCount > 0 && wantCount < sheetObj.getPhysicalNumberOfRows()){
					rowCount = wantCount;
				}
				rowObj = sheetObj.getRow(begRow);
				
				if(rowObj != null){
					// The column count is taken once, from the header row and up to four rows
					// after it, and every row is read to that width. A missing header row leaves
					// it at 0, so no heads are built and every data map is empty.
					iCellCount = getCellCount(sheetObj,rowObj,begRow);
				}
				formulaEva = getFormulaEvaluator(wbObj);
				for(int i=begRow;i< rowCount + begRow;i++){
					rowObj = sheetObj.getRow(i);
					if(rowObj != null){
						if(i == begRow){
							for(int j=0;j< iCellCount;j++){
								map = new HashMap<String,Object>();
								cellObj = rowObj.getCell(j);
								if(cellObj == null){
									// A missing cell still gets a head, so the F numbering matches
									// the column position: a gap at column 2 gives field F2 with
									// title 无列名3.
									map.put("field", "F"+j);
									map.put("title", "无列名" + (j + 1));
									heads.add(map);
								}else{
									map.put("field", "F"+j);
									if(cellObj.getCellTypeEnum() == CellType.NUMERIC){
										// A numeric heading is kept as a double, so a heading of
										// 12 comes out as 12.0.
										map.put("title", cellObj.getNumericCellValue());
									}else if(cellObj.getCellTypeEnum() == CellType.FORMULA){
										// A formula's cached result is read by its own type.
										map.put("title", cellObj.getCachedFormulaResultTypeEnum() == CellType.NUMERIC ? cellObj.getNumericCellValue() : cellObj.getStringCellValue());
									}else if(cellObj.getCellTypeEnum() == CellType._NONE || cellObj.getCellTypeEnum() == CellType.BLANK){
										map.put("title", "无列名" + (j+1));
									}else if(SysString.isEmpty(cellObj.getStringCellValue())){
										map.put("title", "无列名" + (j+1));
									}else{
										map.put("title", cellObj.getStringCellValue());
									}
									heads.add(map);
								}
							}
						}else{
							map = new HashMap<String,Object>();
							for(int k=0;k< iCellCount;k++){
								cellObj = rowObj.getCell(k);
								if(cellObj == null){
									map.put("F" + k, "");
								}else{
									if(cellObj.getCellTypeEnum() == CellType.FORMULA){
										try{
											// The evaluator computes the result type, but the
											// value stored is the cell's own cached value, read by
											// that type. An evaluation failure becomes an error
											// naming the 1-based row and column.
											CellValue cv = formulaEva.evaluate(cellObj);
											if(cv.getCellTypeEnum() == CellType.NUMERIC){
												map.put("F" + k, cellObj.getNumericCellValue());
											}else if(cv.getCellTypeEnum() == CellType.BOOLEAN){
												map.put("F" + k, cellObj.getBooleanCellValue());
											}else{
												map.put("F" + k, cellObj.getStringCellValue());
											}
										}catch(Exception e){
											throw new TsException("公式解析错误！(行："+(i+1)+" 列:"+(k+1)+")");
										}
									}else if(cellObj.getCellTypeEnum() == CellType.NUMERIC){
										
										fmt = cellObj.getCellStyle().getDataFormatString();
										// A number in General format stays a double. A
										// date-formatted cell becomes a string rendered with its
										// own format pattern. Any other format, such as 0.00,
										// keeps the raw double.
										if("General".equalsIgnoreCase(fmt)){
											map.put("F" + k, cellObj.getNumericCellValue());
										}else if(DateUtil.isCellDateFormatted(cellObj)){
											CellDateFormatter dateFormatter = new CellDateFormatter(fmt);
											map.put("F" + k, dateFormatter.format(cellObj.getDateCellValue()));
										}else{
											map.put("F" + k, cellObj.getNumericCellValue());	
										}
									}else if(cellObj.getCellTypeEnum() == CellType._NONE || cellObj.getCellTypeEnum() == CellType.BLANK){
										map.put("F" + k, "");
									}else{
										// Text as it is; a boolean as TRUE/FALSE and an error as its code, such as #DIV/0!.
										map.put("F" + k, cellObj.toString());
									}
								}
							}
							results.add(map);
						}
					}
				}
			}
			// When nothing is read, the lists are still set, so callers get empty lists rather
			// than missing ones.
			sr.setRows(results);
			sr.setObjOther(heads);	
		}catch(Exception e){
			// Any failure, such as a wrong password or a formula error, is recorded on sr, and the
			// rows and heads are left unset.
			sr.onSetErrorMsg(e);
		}finally{
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		
		return sr;
	}

	/**
	 * 获取公式评估对象
	 * @param wbObj
	 * @return
	 */
	public static FormulaEvaluator getFormulaEvaluator(Workbook wbObj){
		
		// Only HSSF and XSSF workbooks get an evaluator. Any other Workbook type, such as a
		// streaming SXSSFWorkbook, gets null.
		FormulaEvaluator o = null;
		if (wbObj instanceof HSSFWorkbook){
			 o = new HSSFFormulaEvaluator((HSSFWorkbook)wbObj);
		} else if (wbObj instanceof XSSFWorkbook){
			 o =  new XSSFFormulaEvaluator((XSSFWorkbook)wbObj);
		}
		return o;
	}
	
	/**
	 * 生成excel
	 * @param title 
	 * @param headArr header数据
	 * @param subTitleArr 副标题数据
	 * @param columnArr columns数据
	 * @param rowsArr  rows数据
	 * @param footerArr footer数据
	 * @return
	 * @throws TsException
	 */
	public static Workbook exportXLSX(String title,JSONArray headArr,JSONArray subTitleArr,JSONArray columnArr,JSONArray rowsArr,JSONArray footerArr) throws TsException{
		// The sheet is built in order: the title in row 0, then subtitles, then header rows from
		// headArr. After that come one row per rowsArr entry with one cell per columnArr entry,
		// then an optional sum row and footer lines.
		Workbook wb = new XSSFWorkbook();
		
		Row row = null;
		Cell cell = null;
		JSONObject item = null;
		
		Sheet sheet = wb.createSheet();
		
		int colNum = 0;
		if(columnArr != null && !columnArr.isEmpty()){
			colNum = columnArr.size();
		}
		
		// Row 0 holds the title, merged across one column per columnArr entry; one column is not merged.
		if(colNum > 1) sheet.addMergedRegion(new CellRangeAddress(0,  0, 0, colNum - 1));
		row = sheet.createRow(0);
		row.setHeight((short)500);
		cell = row.createCell(0);
		cell.setCellValue(title); 
		
		// Each call adds a new style and font to the workbook. Alignment codes are 0 for left, 1
		// for center and 2 for right.
		CellStyle titleStyle = setSheetStyle(wb,1,IndexedColors.WHITE.getIndex(),18,true,true);
		CellStyle cellLeft = setSheetStyle(wb,0,IndexedColors.WHITE.getIndex(),9,false,true);
		CellStyle cellCenter = setSheetStyle(wb,1,IndexedColors.WHITE.getIndex(),12,false,true);
		CellStyle cellRight = setSheetStyle(wb,2,IndexedColors.WHITE.getIndex(),9,false,true);
		CellStyle sumStyle = setSheetStyle(wb,2,IndexedColors.YELLOW.getIndex(),10,true,true);
		
		cell.setCellStyle(titleStyle);
		
		createSubTitle(subTitleArr,sheet,colNum);
		
		int arrayWidth = 0;
		if(columnArr != null && !columnArr.isEmpty()){
			for(int c=0;c< columnArr.size();c++){
				item = (JSONObject) columnArr.get(c);
				// Every column entry must carry an integer colspan, because it is unboxed here.
				// The sum is the width of the header occupancy grid.
				arrayWidth += item.getInteger("colspan");
			}
		}
		int arrayHeight = 0;
		if(headArr != null && !headArr.isEmpty()){
			arrayHeight =  headArr.size();
		}

		// flag[r][c] stays true while position c of header row r is still free. getHeader clears
		// positions as header items claim them, including those covered by a rowspan from an
		// earlier row.
		boolean[][] flag = new boolean[arrayHeight][arrayWidth];
		
		for(int i=0;i< arrayHeight;i++){
			for(int j=0;j< arrayWidth;j++){
				flag[i][j] = true;
			}
		}
		getHeader(headArr, cell, sheet, cellCenter, arrayWidth, flag);
		
		boolean isSumRow = false;
		
		if(rowsArr != null && rowsArr.size() > 0){
			JSONObject colItem = null;
			// Data rows start directly under the last header row. Every value is written as text,
			// whatever its type, and a state column holding "true" shows a check mark.
			int lastRow = sheet.getLastRowNum() + 1;
			String sValue = "";
			String sField = "";
			for(int i=0;i< rowsArr.size();i ++){
				item = (JSONObject)rowsArr.get(i);
				row = sheet.createRow(lastRow + i);
				for(int c=0;c< columnArr.size();c++){
					colItem = (JSONObject) columnArr.get(c);
					if(colItem.containsKey("footer")){
						// The sum row is requested only while data rows are written, so an empty
						// rowsArr never gets one, even when a column has a footer.
						isSumRow = true; //有合计字段，则createSumRow
					}
					
					sField = colItem.getString("field");
					sValue = item.getString(sField);
					if("state".equalsIgnoreCase(sField) && "true".equals(sValue)){
						sValue = "√";
					}
					cell = row.createCell(c);
					cell.setCellValue(sValue);
					cell.setCellStyle(cellLeft);
				}
			}
		}
		
		createSumRow(columnArr,sheet,sumStyle,isSumRow);
		createFooter(footerArr,sheet,colNum);
		
		return wb;
	}
	
	private static void createSumRow(JSONArray columnArr,Sheet sheet,CellStyle sumStyle, boolean isSumRow){
		if(columnArr != null && !columnArr.isEmpty() && isSumRow){
			// The sum row goes directly under the data rows, with one cell per column holding that
			// column's footer value.
			int lastRow = sheet.getLastRowNum() + 1;
			Row row = sheet.createRow(lastRow);
			Cell cell = null;
			JSONObject item = null;
			String sSumStr = "";
			int colWidth = 0;
			for(int c=0;c< columnArr.size();c++){
				cell = row.createCell(c);
				item = (JSONObject) columnArr.get(c);
				// Column widths are set only here, so exportXLSX sizes its columns only when a sum
				// row is written. A missing width counts as 100. Widths are scaled by 36 into
				// POI's units of 1/256 character, so 100 becomes 3600, about 14 characters.
				if(item.getInteger("width") == null){
					colWidth = 100;
				}else{
					colWidth = item.getInteger("width");
				}
				
				sSumStr = SysString.toString(item.get("footer"));
				if(SysNumber.isNumber(sSumStr)){
					cell.setCellValue(SysNumber.toDouble(sSumStr, 2));
					cell.setCellType(CellType.NUMERIC);
				}else{
					cell.setCellValue(sSumStr);
				}
				cell.setCellStyle(sumStyle);
				sheet.setColumnWidth(c,colWidth * 36);
			}
		}
	}
	
	/**
	 * Writes headArr as header rows directly below the current last row. headArr holds one array
	 * per header row, and each item has a title and an optional rowspan and colspan, both
	 * defaulting to 1. The flag grid, sized header rows by arrayWidth, tells where the next item
	 * in a row may start, so columns covered by rowspans from above are skipped.
	 */
	private static void getHeader(JSONArray headArr,Cell cell,Sheet sheet,CellStyle cellCenter,int arrayWidth,boolean[][] flag){
		if(headArr != null && !headArr.isEmpty()){
			
			int rowSpan = 1;
			int colSpan = 1;
			int startFlag = 0;
			int lastRow = sheet.getLastRowNum() + 1;
			int iRowNum = lastRow;
			int mergeLastCol = 0;
			
			Row row = null;
			JSONObject item = null;
			JSONArray itemArr = null;
			CellRangeAddress headerCRA = null;

			for(int i=0;i< headArr.size();i ++){
				row = sheet.createRow(iRowNum);
				row.setHeight((short)350);
				itemArr =(JSONArray) headArr.get(i);
				for(int j=0;j< itemArr.size();j ++){
					startFlag = 0;
					// An item's column is the first free flag at or after its own index j. Example
					// with width 3: row 0 has A with rowspan 2 and B with colspan 2, so A takes
					// column 0 and B takes columns 1 to 2. In row 1, C at j 0 finds column 0 taken
					// by A and lands at 1, and D at j 1 lands at 2.
					for(int u=j;u<arrayWidth;u++){
						if(flag[i][u]){
							startFlag = u;
							break;
						}
					}
	
					item = (JSONObject) itemArr.get(j);
					if(item.getInteger("rowspan") == null){
						rowSpan = 1;
					}else{
						rowSpan = item.getInteger("rowspan");
					}
					if(item.getInteger("colspan") == null){
						colSpan = 1;
					}else{
						colSpan = item.getInteger("colspan");
					}
					
					// A spanning item writes its title into each cell of its range in the current
					// row and merges the whole rectangle. Cells in the lower rows of the merge are
					// not created here.
					if(rowSpan == 1 && colSpan == 1){  
						cell = row.createCell(startFlag);
					}else{
						mergeLastCol = startFlag + colSpan -1;
						for(int k = startFlag ;k <= mergeLastCol;k++){
							cell = row.createCell(k);
							cell.setCellStyle(cellCenter);
							cell.setCellValue(item.getString("title"));
						}
						headerCRA = new CellRangeAddress(iRowNum, iRowNum + rowSpan -1 , startFlag, mergeLastCol);
						sheet.addMergedRegion(headerCRA);
					}
					cell.setCellValue(item.getString("title"));
					cell.setCellStyle(cellCenter);
					// For each covered row and each of the colSpan steps, the first still-free
					// flag at or after y is cleared. In the example, C clears flag[1][1] after
					// skipping flag[1][0], which A already cleared.
					for(int x = i;x< (i + rowSpan);x++){
						for(int y= j;y< (j+colSpan);y++){
							int z =y;
							while(true){
								if(flag[x][z] == false){
									z += 1;
								}else{
									break;
								}
							}
							flag[x][z] = false;
						}
					}
				}
				iRowNum += 1;
			}
		}
	}
	
	/**
	 * 导出全部数据（sql返回结果集）
	 * @param title
	 * @param headArr
	 * @param subTitleArr
	 * @param columnArr
	 * @param jdbcTemplate
	 * @param sql
	 * @param params
	 * @param footerArr
	 * @return
	 * @throws TsException
	 */
	public static SXSSFWorkbook exportAllXLSX(String title,JSONArray headArr,JSONArray subTitleArr,JSONArray columnArr,NamedParameterJdbcTemplate jdbcTemplate,String sql,HashMap params,JSONArray footerArr) throws TsException{
		// The layout matches exportXLSX, but the data rows come from running sql with params
		// through the template. The workbook is a streaming SXSSFWorkbook, which keeps only a
		// window of recent rows in memory.
		SXSSFWorkbook wb = new SXSSFWorkbook();
		
		SXSSFRow row = null;
		SXSSFCell cell = null;
		JSONObject item = null;
		
		SXSSFSheet sheet = wb.createSheet();
		
		int colNum = 0;
		if(columnArr != null && !columnArr.isEmpty()){
			colNum = columnArr.size();
		}
		
		if(colNum > 1) sheet.addMergedRegion(new CellRangeAddress(0,  0, 0, colNum - 1));
		row = sheet.createRow(0);
		row.setHeight((short)500);
		cell = row.createCell(0);
		cell.setCellValue(title); 
		
		CellStyle titleStyle = setSheetStyle(wb,1,IndexedColors.WHITE.getIndex(),18,true,true);
		CellStyle cellLeft = setSheetStyle(wb,0,IndexedColors.WHITE.getIndex(),9,false,true);
		CellStyle cellCenter = setSheetStyle(wb,1,IndexedColors.WHITE.getIndex(),12,false,true);
		CellStyle cellRight = setSheetStyle(wb,2,IndexedColors.WHITE.getIndex(),9,false,true);
		CellStyle sumStyle = setSheetStyle(wb,2,IndexedColors.YELLOW.getIndex(),10,true,true);
		
		cell.setCellStyle(titleStyle);
		
		createSubTitle(subTitleArr,sheet,colNum);
		
		int arrayWidth = 0;
		if(columnArr != null && !columnArr.isEmpty()){
			for(int c=0;c< columnArr.size();c++){
				item = (JSONObject) columnArr.get(c);
				arrayWidth += item.getInteger("colspan");
			}
		}
		int arrayHeight = 0;
		if(headArr != null && !headArr.isEmpty()){
			arrayHeight =  headArr.size();
		}
		
		boolean[][] flag = new boolean[arrayHeight][arrayWidth];
		
		for(int i=0;i< arrayHeight;i++){
			for(int j=0;j< arrayWidth;j++){
				flag[i][j] = true;
			}
		}
		getHeader(headArr, cell, sheet, cellCenter, arrayWidth, flag);
		
		boolean isSumRow = false;
		
		// An empty sql leaves only the title, subtitles and header, with no data rows and no sum
		// row.
		if(!SysString.isEmpty(sql)){
			SqlRowSet rowset = jdbcTemplate.queryForRowSet(sql, params);
			
			String sField = "";
			String sValue = "";
			String sAlign = "";
			int iRow = 0; 
			int iWidth = 0;
			int i = 0;

			while(rowset.next()){
				// Each result row is appended under the last row, so the data starts directly
				// below the header.
				int lastRow = sheet.getLastRowNum() + 1;
				row = sheet.createRow(lastRow);
				for(i = 0;i < columnArr.size(); i ++){
					item = (JSONObject) columnArr.get(i);
					if(item.containsKey("footer")){
						isSumRow = true; //有合计字段，则createSumRow
					}
					sField = item.getString("field");
					sAlign = item.getString("align");
					// A given width is used as it is. Otherwise a state column gets 40 and any
					// other column gets 100, scaled by 36, so 40 gives 1440 units, about 5.6
					// characters. Widths are set again on every row.
					if(!item.containsKey("width")){
						if("state".equalsIgnoreCase(sField)){
							iWidth = 40;
						}else {
							iWidth = 100;
						}
					}else {
						iWidth = item.getInteger("width");
					}
					cell = row.createCell(i);
					sheet.setColumnWidth(i,iWidth * 36);
					if("state".equalsIgnoreCase(sField)){
						cell.setCellValue("");
						cell.setCellStyle(cellCenter);
					}else if("FROWNUM".equalsIgnoreCase(sField) || "FNO".equalsIgnoreCase(sField)){
						// FROWNUM and FNO columns get a running 1-based counter instead of a
						// database value, and state columns are left blank.
						iRow += 1;
						cell.setCellValue(iRow);
						cell.setCellStyle(cellCenter);
					}else{
						sValue = rowset.getString(sField);
						if(!SysString.isEmpty(sValue)){
							// Commas are removed first, so "1,234.50" is written as "1234.50"
							// and a right-aligned numeric value lands in the cell as the number 1234.5.
							sValue = sValue.replace(",", "");
						}
						cell.setCellValue(sValue);
						// Center and left keep the value as text, and left also forces the string
						// cell type. A right-aligned value that is not a number stays as text.
						if("center".equals(sAlign)){
							cell.setCellStyle(cellCenter);
						}else if("right".equals(sAlign)){
							if(SysNumber.isNumber(sValue)){
								cell.setCellValue(Double.parseDouble(sValue));
							}
							cell.setCellStyle(cellRight);
						}else{
							cell.setCellType(CellType.STRING);
							cell.setCellStyle(cellLeft);
						}
					}
				}
			}

		}
		
		createSumRow(columnArr,sheet,sumStyle,isSumRow);
		createFooter(footerArr,sheet,colNum);
		
		return wb;
	}
	
	
	private static void createSubTitle(JSONArray subTitleArr,Sheet sheet,int colNum){
		// The freeze pane is set before the subtitles are added, so only the rows present at call
		// time stay fixed. In the exports, that is the title row alone.
		sheet.createFreezePane(0, sheet.getLastRowNum() + 1);
		int lastRow =0;
		if(subTitleArr != null && subTitleArr.size() > 0){
			lastRow = sheet.getLastRowNum() + 1;
			Row row = null;
			Cell cell = null;
			String sBigTitle = "";
			for(int i=0;i < subTitleArr.size();i ++){
				// Each subtitle entry must be a String. Each one gets its own row, merged across
				// colNum columns when there are two or more.
				sBigTitle = (String) subTitleArr.get(i);
				row = sheet.createRow(lastRow + i);
				if(colNum > 1) sheet.addMergedRegion(new CellRangeAddress(lastRow + i,  lastRow + i, 0, colNum - 1));
				row.setHeight((short)350);
				cell = row.createCell(0);
				cell.setCellValue(sBigTitle);
			}
		}
	}
	
	private static void createFooter(JSONArray footerArr,Sheet sheet,int colNum){
		if(footerArr != null && !footerArr.isEmpty()){
			// Footer lines go below everything already on the sheet, one row each, merged across two
			// or more columns.
			int lastRow = sheet.getLastRowNum() + 1;
			Row row = null;
			Cell cell = null;
			String sFooter = "";
			for(int j=0;j < footerArr.size();j++){
				// Each footer entry must be a String, or the cast throws ClassCastException.
				sFooter = (String) footerArr.get(j);
				row = sheet.createRow(lastRow + j);
				if(colNum > 1) sheet.addMergedRegion(new CellRangeAddress(lastRow + j,  lastRow + j, 0, colNum - 1));
				row.setHeight((short)350);
				cell = row.createCell(0);
				cell.setCellValue(sFooter);
			}
		}
	}
	/**
	 * 设置sheet的字体 样式
	 * @param wb
	 * @param align 对齐 1居中，2居右，默认左边
	 * @param color
	 * @param fontSize
	 * @param isBold
	 * @param isBorder 边框
	 * @return
	 */
	public static CellStyle setSheetStyle(Workbook wb,int align,short color, int fontSize,boolean isBold,boolean isBorder){
		int alignCenter = 1;
		int alignRight = 2; //对齐方式
		
		CellStyle hfStyle = wb.createCellStyle(); // 样式
		if(align == alignCenter){
			hfStyle.setAlignment(HorizontalAlignment.CENTER);
		}else if(align == alignRight){
			hfStyle.setAlignment(HorizontalAlignment.RIGHT);
		}else{
			hfStyle.setAlignment(HorizontalAlignment.LEFT);
		}
		// Data format 0 is POI's built-in General format, so numbers are shown without a fixed
		// pattern.
		hfStyle.setDataFormat((short) 0);
		// Shrink to fit scales text down to the column width instead of wrapping it.
		hfStyle.setShrinkToFit(true);
		hfStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		if(isBorder){
			hfStyle.setBorderBottom(BorderStyle.THIN);
        	hfStyle.setBorderLeft(BorderStyle.THIN);
        	hfStyle.setBorderRight(BorderStyle.THIN);
        	hfStyle.setBorderTop(BorderStyle.THIN);
		}
	
		Font ft = wb.createFont();
		ft.setFontHeightInPoints((short)fontSize);
		if(isBold){
			ft.setBold(true);
		}
	
		hfStyle.setFont(ft);
		hfStyle.setFillForegroundColor(color);
		// The fill color shows only because the pattern is a solid foreground. The exports use
		// white for title and body styles and yellow for the sum style.
		hfStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		return hfStyle;
	}

	/**
	 * 获取文件内（excel）所有sheet名
	 * @param is excel输入流
	 * @param sPassWord excel密码
	 * @return
	 * @throws TsException
	 */
	public static ArrayList<String> getSheetName(InputStream is,String sPassWord) throws TsException{
		Workbook wbObj = null;
		Sheet sheetObj = null;
		int iSheetCount = 0;
		
		ArrayList<String> sheets = new ArrayList<>();
		
		try{
			wbObj = getWorkbook(is,sPassWord);
			iSheetCount = wbObj.getNumberOfSheets();
			
			// Sheets are listed in workbook order, and the stream is closed even when opening the
			// workbook fails.
			for(int i=0;i<iSheetCount;i ++){
				sheetObj = wbObj.getSheetAt(i);
				if(null != sheetObj){
					sheets.add(sheetObj.getSheetName());
				}
			}
		}catch(TsException e){
			throw e;
		}finally{
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}

		return sheets;
	}

	/**
	 * 获取excel sheet行数
	 * @param is excel输入流
	 * @param iSheetIndex Sheet下标 
	 * @param sPassWord excel密码
	 * @return
	 * @throws TsException
	 */
	public static int getSheetRow(InputStream is,int iSheetIndex,String sPassWord) throws TsException{

		Workbook wbObj = null;
		Sheet sheetObj = null;
		int iTotalRow = 0;
		
		try{
			wbObj = getWorkbook(is,sPassWord);
			sheetObj = wbObj.getSheetAt(iSheetIndex);
			if(null != sheetObj){
				// A sheet with no physical rows reports 0. Otherwise the count is the last row
				// index plus one, so a sheet using only rows 0 and 9 reports 10.
				if(sheetObj.getPhysicalNumberOfRows() > 0){
					iTotalRow = sheetObj.getLastRowNum() + 1;
				}
			}
		}catch(TsException e){
			// Unlike getSheetName, this method does not close the stream, so the caller keeps
			// ownership of it.
			throw e;
		}
		return iTotalRow;
	}
	
	/**
	 * Returns the widest of the first rowCount rows, measured by getLastCellNum, which is the last
	 * cell index plus one. A row with cells in columns 0 and 4 counts 5, and a row with no cells
	 * counts -1.
	 */
	public static int getColumnCount(Sheet sheet,int rowCount){
		int i = 0;
		int iCount = 0;
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		if(rowCount > 0){
			Row rowObj = null;

			for(i = 0;i < rowCount ;i ++){
				rowObj = sheet.getRow(i);
				if(rowObj != null){
					iCount = rowObj.getLastCellNum();
					list.add(iCount);
				}
			}
		}
		
		// With rowCount 0 or no existing rows, the list is empty and Collections.max throws
		// NoSuchElementException.
		iCount = Collections.max(list);
		
		return iCount;
	}
	
	/**
	 * Turns a cell reference such as AB12 into a zero-based column index by reading its letters as
	 * a base-26 number in which A is 1.
	 */
	public int getCellCol(String sKey){
		String sValue = "";
		char c;
		int len = 0;
		int i=0;
		int iBegCol = 0;
		
		sValue = sKey.replaceAll("[^(A-Za-z)]", "");
		len = sValue.length();
		
		// Working back from the last letter, each letter is weighted by 26 raised to its distance
		// from the end. For AB, B gives 2 and A gives 1 times 26, for a total of 28, returned as
		// 27.
		for (i = len;i > 0;i --){
			c = sValue.charAt(i-1);
			iBegCol = (int) (iBegCol + (c - 64)* Math.pow(26, len - i));
		}		
		return iBegCol - 1;
	}
	
	/**
	 * 生成树grid导出类
	 * @param title
	 * @param subTitleArr
	 * @param columnSize
	 * @param gridData
	 * @param footerArr
	 * @return
	 */
	public static XSSFWorkbook exportTree(String title, JSONArray subTitleArr,int columnSize, JSONArray gridData, JSONArray footerArr) {
		// Builds a single-sheet workbook from gridData, where each element is one row, given as an
		// array of cell objects with text, width and align. Cells are placed by their position,
		// with no header grid and no sum row.
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFRow row = null;
		XSSFCell cell = null;
		
		XSSFSheet sheet = wb.createSheet();
		if(columnSize > 1) sheet.addMergedRegion(new CellRangeAddress(0,  0, 0, columnSize - 1));
		row = sheet.createRow(0);
		row.setHeight((short)500);
		cell = row.createCell(0);
		cell.setCellValue(title); 
		CellStyle titleStyle = setSheetStyle(wb,1,IndexedColors.WHITE.getIndex(),18,true,true);
		CellStyle cellLeft = setSheetStyle(wb,0,IndexedColors.WHITE.getIndex(),9,false,true);
		CellStyle cellCenter = setSheetStyle(wb,1,IndexedColors.WHITE.getIndex(),12,false,true);
		CellStyle cellRight = setSheetStyle(wb,2,IndexedColors.WHITE.getIndex(),9,false,true);
		setSheetStyle(wb,2,IndexedColors.YELLOW.getIndex(),10,true,true); 
		cell.setCellStyle(titleStyle);
		// The pane is frozen right after the title row, so row 0 stays in view while scrolling.
		sheet.createFreezePane(0, sheet.getLastRowNum() + 1);
		JSONObject item = null;
		JSONArray colArr = null; 
		// Subtitles are written with createFooter, so each becomes a merged row directly below the
		// title.
		createFooter(subTitleArr,sheet,columnSize);
	
		if(gridData != null && !gridData.isEmpty()) {
			int lastRow = sheet.getLastRowNum() + 1;
			int colWidth = 0;
			String align = "";
			for(int i=0;i<gridData.size();i++) {
				colArr =(JSONArray) gridData.get(i);
				
				row = sheet.createRow(lastRow + i);
				row.setHeight((short)350);
				for(int j=0;j<colArr.size();j++){	
					item = (JSONObject) colArr.get(j);
					cell = row.createCell(j);
					cell.setCellValue(item.getString("text"));
					// Every cell needs an integer width, because it is unboxed here. Each row sets
					// its column widths again, so the widths from the last row are the ones kept.
					colWidth = item.getInteger("width");
					align = item.getString("align");
					// align is matched ignoring case, unlike in exportAllXLSX. Any value other
					// than right or center is left-aligned.
					if("right".equalsIgnoreCase(align)) {
						cell.setCellStyle(cellRight);
					}else if("center".equalsIgnoreCase(align)) {
						cell.setCellStyle(cellCenter);
					}else {
						cell.setCellStyle(cellLeft);
					}
					sheet.setColumnWidth(j,colWidth * 36);
				}
			}
		}
		// Footer lines follow the last grid row.
		createFooter(footerArr,sheet,columnSize);
		
		return wb;
	}
}
