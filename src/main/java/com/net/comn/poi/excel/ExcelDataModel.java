/*
 * Collects spreadsheet content per sheet, keyed by ExcelSheetTemplate in insertion order, plus an
 * optional in-memory buffer holding a rendered workbook. The add methods build an
 * ExcelSheetDataModel from an object list or from individual cells and store it under its
 * template, returning this for chaining. The getters read a sheet back by template. The
 * outStreamWriteTo overloads copy the buffer set through setOutStream to a path, file or stream,
 * and close both streams afterward.
 */
package com.net.comn.poi.excel;

import com.java.comn.util.FileUtil;
import com.java.comn.util.SmallTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * excel整个文件内容数据模型
 *
 */
public class ExcelDataModel implements Serializable
{

    private static final long serialVersionUID = 1L;
    
    /**
     * Stays null until setOutStream is called; every write method then returns false.
     */
    private ByteArrayOutputStream outStream = null;
    
    private Map<ExcelSheetTemplate, ExcelSheetDataModel> sheetDataMap = new LinkedHashMap<ExcelSheetTemplate, ExcelSheetDataModel>();
    
    /**
     * 将excel中某个sheet表格的数据信息进行添加保存
     * 
     * @return
     */
    public ExcelDataModel addSheetData(ExcelSheetTemplate excelSheetTemplate, ExcelSheetDataModel excelSheetDataModel)
    {
        // Null arguments are ignored and the model is returned unchanged.
        if (excelSheetTemplate == null || excelSheetDataModel == null) return this;
        // A second entry for an equal template replaces the earlier sheet data, so lookup depends
        // on ExcelSheetTemplate's equals and hashCode.
        sheetDataMap.put(excelSheetTemplate, excelSheetDataModel);
        
        return this;
    }
    
    /**
     * 获取excel文件中某个Sheet的表格数据对象
     * 
     * @param excelSheetTemplate
     * @return
     */
    public ExcelSheetDataModel getSheetDataModel(ExcelSheetTemplate excelSheetTemplate)
    {
        if (excelSheetTemplate == null) return null;
        return sheetDataMap.get(excelSheetTemplate);
    }
    
    /**
     * 获取excel文件中某个Sheet的各个行的数据对象List信息
     * 
     * @param excelSheetTemplate
     * @return
     */
    public List<ExcelSheetRow> getExcelSheetRowList(ExcelSheetTemplate excelSheetTemplate)
    {
        ExcelSheetDataModel excelSheetDataModel = getSheetDataModel(excelSheetTemplate);
        if (excelSheetDataModel == null) return null;
        return excelSheetDataModel.getExcelSheetRowList();
    }
    
    /**
     * 获取excel所有表格中的信息对象
     * 
     * @return
     */
    public List<ExcelSheetDataModel> getSheetDataModelList()
    {
        // Returns a new list in insertion order, so changing it leaves the map alone, unlike
        // getSheetDataMap, which exposes the live map.
        return new ArrayList<ExcelSheetDataModel>(sheetDataMap.values());
    }
    
    /**
     * 获取excel中的所有sheet表格索引和数据信息
     * 
     * @return
     */
    public Map<ExcelSheetTemplate, ExcelSheetDataModel> getSheetDataMap()
    {
        return sheetDataMap;
    }
    
    /**
     * 手动添加新的对象数据到excel数据模型中
     * 
     * @param excelSheetTemplate
     * @param list
     * @return
     */
    public ExcelDataModel addListData(ExcelSheetTemplate excelSheetTemplate, List<?> list)
    {
        if (excelSheetTemplate == null) return this;
        
        ExcelSheetDataModel excelSheetDataModel = ExcelSheetDataModel.newSheetDataModel(excelSheetTemplate, list);
        // When the factory returns null, any data already stored for this template stays as it
        // was.
        if (excelSheetDataModel == null) return this;
        
        return addSheetData(excelSheetTemplate, excelSheetDataModel);
    }
    
    /**
     * 手动添加新的单元格数据到指定sheet表格里面
     * 
     * @param excelSheetTemplate
     * @param cellDataModels
     * @return
     */
    public ExcelDataModel addCellData(ExcelSheetTemplate excelSheetTemplate, ExcelCellDataModel... cellDataModels)
    {
    	// A null varargs array is skipped, but an empty one still reaches the factory.
    	if(excelSheetTemplate == null || cellDataModels == null) return this;
    	
    	ExcelSheetDataModel excelSheetDataModel = ExcelSheetDataModel.newSheetDataModel(excelSheetTemplate, cellDataModels);
    	if(excelSheetDataModel == null) return this;
    	
    	return addSheetData(excelSheetTemplate, excelSheetDataModel);
    }
    
    /**
     * 用OutputStream输出对象进行输出到本地。（将字节数组输出流直接到文件）
     * 
     * @param out
     * @return
     */
    public boolean outStreamWriteTo(OutputStream out)
    {
        ByteArrayOutputStream outStream = getOutStream();
        try
        {
            // When either the destination or the buffer is missing, nothing is written and false
            // is returned, yet the finally block still closes out.
            if (out != null && outStream != null)
            {
                outStream.writeTo(out);
                outStream.flush();
                out.flush();
            }
            else return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Closing a ByteArrayOutputStream has no effect, so the buffer can be written again;
            // the destination, though, is closed here and the caller cannot reuse it.
            FileUtil.closeStream(outStream);
            FileUtil.closeStream(out);
        }
        
        return true;
    }
    
    /**
     * 用OutputStream输出对象进行输出到本地。（将字节数组输出流直接到文件）save
     * 
     * @param filePath
     * @return
     */
    public boolean outStreamWriteTo(String filePath)
    {
        if (SmallTool.isEmpty(filePath)) return false;
        
        return outStreamWriteTo(new File(filePath));
    }
    
    /**
     * 用OutputStream输出对象进行输出到本地。（将字节数组输出流直接到文件）
     * 
     * @param file
     * @return
     */
    public boolean outStreamWriteTo(File file)
    {
        if (file == null) return false;
        
        try
        {
            // Opening the file truncates any existing content even when the buffer later turns out
            // to be null. The stream opened here is closed by the OutputStream overload, and a
            // failure to open it is printed and reported as false.
            return outStreamWriteTo(new FileOutputStream(file));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /***
     * 获取通过模板集合填充好的数据向量流对象， 文件输出，生成excel数据流
     * 
     * @return
     */
    public ByteArrayOutputStream getOutStream()
    {
        return outStream;
    }
    
    /**
     * 设置excel模板填充之后的流向量数据信息
     * 
     * @param outStream
     */
    public void setOutStream(ByteArrayOutputStream outStream)
    {
        this.outStream = outStream;
    }
    
}
