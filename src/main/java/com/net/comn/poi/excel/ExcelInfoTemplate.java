/*
 * Describes a sheet whose header block identifies a template. A single column, labelled
 * INFO_COLUMN, holds the identify code, name, version and source in four consecutive rows from
 * startDataRowIndex. On construction it reads that block from the ExcelTemplate's own file through
 * ExcelUtil.tryReadExcel, stores the values as the defined ones and marks itself initialized. The
 * getTemplate methods read the same rows from any parsed ExcelDataModel or ExcelSheetDataModel.
 * The isSame methods compare those values with the stored definitions, so another workbook can be
 * checked against the template.
 */
package com.net.comn.poi.excel;

import com.java.comn.util.SmallTool;

/**
 * Excel表格文件标准头信息的模板定义。有以下几项数据用于定义Excel的基本信息。<br>
 *
 * 头信息(excel标准模板的标识信息) <br>
 * 1.模板标识符 <br>
 * 2.名称 <br>
 * 3.版本 <br>
 * 4.来源系统（不同系统生成时有所不同会设置不同的系统来源）<br>
 * 
 */
public class ExcelInfoTemplate extends ExcelSheetTemplate
{
    // 对应变量前一个"ROW_INDEX_TEMPLATE_"为标准模板数据在Excel的位置提示，后缀信息为包含的数据，标记对应excel文件行索引（也标记读取行indexRow）
    /**
     * 模板的信息列的标签头，用以将模板固定头信息的列作为一个基础列进行读取，excel固定模板，此列头作为基础标识
     */
    public static final String INFO_COLUMN = "INFO_COLUMN";
    
    // 以下行索引均相对于数据起始行（startDataRowIndex）计算
    /**
     * 模板标识符行读取索引（标记在excel中位置，第一行），初始索引为0
     */
    public static final int ROW_INDEX_TEMPLATE_IDENTIFY_CODE = 0;
    
    /**
     * 模板名称信息行读取索引（标记在excel中位置，第二行），初始索引为1（第2行)
     */
    public static final int ROW_INDEX_TEMPLATE_NAME = 1;
    
    /**
     * 模板版本信息行读取索引（标记在excel中位置，第三行），初始索引为2（第3行）
     */
    public static final int ROW_INDEX_TEMPLATE_VERSION = 2;
    
    /**
     * 模板来源信息行读取索引（标记在excel中位置，第四行），初始索引为3（第4行），实际使用可以变
     */
    public static int ROW_INDEX_TEMPLATE_SOURCE = 3;
    
    /**
     * 定义的模板标识符
     */
    private String defineTemplateIdentifyCode;
    
    /**
     * 定义的模板名称
     */
    private String defineTemplateName;
    
    /**
     * 定义的模板版本
     */
    private int defineTemplateVersion;
    
    /**
     * 定义的来源系统或是应用
     */
    private String defineTemplateSource;
    
    /**
     * 是否已经初始化过信息
     */
    private boolean isInitialized;
    
    /**
     * 模板文件的定义信息<br>
     * 在有一定的模板上设定头信息，以作为区别和判断，识别信息模板基本定义
     * 
     * @param excelTemplate
     */
    public ExcelInfoTemplate(ExcelTemplate excelTemplate)
    {
        // Uses sheet 0, with the info values in column 1 starting at row 0.
        this(excelTemplate, 0, 1, 0);
    }
    
    /**
     * 模板信息数据的标识 (是第几个sheet工作簿标识模板)
     * 
     * @param excelTemplate
     * @param indexSheet
     */
    public ExcelInfoTemplate(ExcelTemplate excelTemplate, int indexSheet)
    {
        // Same defaults as above, column 1 and start row 0, on the chosen sheet.
        this(excelTemplate, indexSheet, 1, 0);
    }
    
    /**
     * 重载构造函数<br>
     * 如有需要可以重设置模板标准信息合集的起始位置，默认位置是sheet的第0行第1列。<br>
     * 
     * @param excelTemplate 标准模板
     * @param indexSheet sheet 工作簿标记索引
     * @param startDataColumnIndex 标准模板列头开始被识别的列起始位置
     * @param startDataRowIndex 标准模板行头开始被识别的行起始位置
     */
    public ExcelInfoTemplate(ExcelTemplate excelTemplate, int indexSheet, int startDataColumnIndex, int startDataRowIndex)
    {
        // The superclass takes the start row before the column array, the reverse of this
        // constructor's column-then-row order. The single column maps startDataColumnIndex to the
        // INFO_COLUMN label that every getter looks up.
        super(excelTemplate, indexSheet, startDataRowIndex, new ExcelSheetColumn[]{new ExcelSheetColumn(startDataColumnIndex, INFO_COLUMN)});
        
        // The read runs while isInitialized is still false, so isOnReadSheetStart and
        // isOnReadSheetEnd report false during it. The flag is set afterward even if the read
        // failed, so it marks finished construction, not found data.
        this.initTemplateDefineInfo();
        this.isInitialized = true;
    }
    
    /**
     * 初始化定义的模板标识信息(定义了当前配置的模板信息的基本特征)
     * 
     * @return 若能够得到模板定义的数据内容，则返回true
     */
    public boolean initTemplateDefineInfo()
    {
        ExcelTemplate excelTemplate = this.getExcelTemplate();
        // With no valid template nothing is read, and the defined fields keep their defaults:
        // null, and 0 for the version.
        if (excelTemplate == null || !excelTemplate.isValidTemplate()) return false;
        
        // 解析配置的定义模板，Excel标准模板头信息
        ExcelDataModel excelDataModel = ExcelUtil.tryReadExcel(excelTemplate.getTemplateInputStream(), this);
        // The template's own file is parsed with this object describing the sheet to read; a null
        // result leaves the defined values untouched and returns false.
        if (excelDataModel == null) return false;
        // Each lookup expects the parsed model to hold sheet data stored under this object; if it
        // does not, the strings become null and the version becomes -1.
        this.defineTemplateIdentifyCode = getTemplateIdentifyCode(excelDataModel);
        this.defineTemplateName = getTemplateName(excelDataModel);
        this.defineTemplateVersion = getTemplateVersion(excelDataModel);
        this.defineTemplateSource = getTemplateSource(excelDataModel);
        return true;
    }
    
    /**
     * 开始OnReadSheetStart()方法
     */
    @Override
    public boolean isOnReadSheetStart()
    {
        // Returns false only during the constructor's own read, because the private flag is set
        // right after it and never reset.
        return this.isInitialized;
    }
    
    /**
     * 结束OnReadSheetEnd()方法
     */
    @Override
    public boolean isOnReadSheetEnd()
    {
        // Uses the same flag as isOnReadSheetStart, so both hooks switch on together.
        return this.isInitialized;
    }
    
    /**
     * 获取Excel表格中的标识符信息
     * 
     * @param excelDataModel
     * @return
     */
    public String getTemplateIdentifyCode(ExcelDataModel excelDataModel)
    {
        if (excelDataModel == null) return null;
        // Passes the sheet data stored under this object, so the ExcelDataModel must have been
        // filled with this same template as its key.
        return getTemplateIdentifyCode(excelDataModel.getSheetDataModel(this));
    }
    
    /**
     * 获取Excel表格中的标识符信息
     * 
     * @param excelSheetDataModel
     * @return
     */
    public String getTemplateIdentifyCode(ExcelSheetDataModel excelSheetDataModel)
    {
        if (excelSheetDataModel == null) return null;
        // Rows are offsets from the start row. With startDataRowIndex 5, the code is read from row
        // 5, the name from 6, the version from 7 and the source from 8, all in the INFO_COLUMN
        // column.
        ExcelSheetCell sheetCellModel = excelSheetDataModel.getExcelSheetCell(ROW_INDEX_TEMPLATE_IDENTIFY_CODE + this.getStartDataRowIndex(), INFO_COLUMN);
        if (sheetCellModel == null) return null;
        else return sheetCellModel.getValue(String.class);
    }
    
    /**
     * 获取Excel表格中的名称信息
     * 
     * @param excelDataModel
     * @return
     */
    public String getTemplateName(ExcelDataModel excelDataModel)
    {
        if (excelDataModel == null) return null;
        return getTemplateName(excelDataModel.getSheetDataModel(this));
    }
    
    /**
     * 获取Excel表格中的名称信息
     * 
     * @param excelSheetDataModel
     * @return
     */
    public String getTemplateName(ExcelSheetDataModel excelSheetDataModel)
    {
        if (excelSheetDataModel == null) return null;
        ExcelSheetCell sheetCellModel = excelSheetDataModel.getExcelSheetCell(ROW_INDEX_TEMPLATE_NAME + this.getStartDataRowIndex(), INFO_COLUMN);
        if (sheetCellModel == null) return null;
        else return sheetCellModel.getValue(String.class);
    }
    
    /**
     * 获取Excel表格中的版本信息
     * 
     * @param excelDataModel
     * @return
     */
    public int getTemplateVersion(ExcelDataModel excelDataModel)
    {
        // Uses -1 for "no model", since an int cannot be null.
        if (excelDataModel == null) return -1;
        return getTemplateVersion(excelDataModel.getSheetDataModel(this));
    }
    
    /**
     * 获取Excel表格中的版本信息
     * 
     * @param excelSheetDataModel
     * @return
     */
    public int getTemplateVersion(ExcelSheetDataModel excelSheetDataModel)
    {
        if (excelSheetDataModel == null) return -1;
        ExcelSheetCell sheetCellModel = excelSheetDataModel.getExcelSheetCell(ROW_INDEX_TEMPLATE_VERSION + this.getStartDataRowIndex(), INFO_COLUMN);
        // A missing cell gives -1, and -1 is also passed to getValue as its second argument, so a
        // result of -1 means no usable version was found.
        if (sheetCellModel == null) return -1;
        else return (int) sheetCellModel.getValue(Integer.class, -1);
    }
    
    /**
     * 获取Excel表格中的来源信息
     * 
     * @param excelDataModel
     * @return
     */
    public String getTemplateSource(ExcelDataModel excelDataModel)
    {
        if (excelDataModel == null) return null;
        return getTemplateSource(excelDataModel.getSheetDataModel(this));
    }
    
    /**
     * 获取Excel表格中的来源信息
     * 
     * @param excelSheetDataModel
     * @return
     */
    public String getTemplateSource(ExcelSheetDataModel excelSheetDataModel)
    {
        if (excelSheetDataModel == null) return null;
        // ROW_INDEX_TEMPLATE_SOURCE is a non-final static, so reassigning it moves the source row
        // for every instance and for all later reads and comparisons.
        ExcelSheetCell sheetCellModel = excelSheetDataModel.getExcelSheetCell(ROW_INDEX_TEMPLATE_SOURCE + this.getStartDataRowIndex(), INFO_COLUMN);
        if (sheetCellModel == null) return null;
        else return sheetCellModel.getValue(String.class);
    }
    
    /**
     * 判断类所定义的模板标识与传入的模板定义标识是否相同
     * 
     * @param excelDataModel
     * @return
     */
    public boolean isSameTemplateIdentifyCode(ExcelDataModel excelDataModel)
    {
        // The stored side is whatever the constructor read or a setter assigned; it is null when
        // the template could not be read.
        return SmallTool.isEqual(getTemplateIdentifyCode(excelDataModel), getDefineTemplateIdentifyCode());
    }
    
    /**
     * 判断类所定义的模板标识与传入的模板定义标识是否相同
     * 
     * @param excelSheetDataModel
     * @return
     */
    public boolean isSameTemplateIdentifyCode(ExcelSheetDataModel excelSheetDataModel)
    {
        return SmallTool.isEqual(getTemplateIdentifyCode(excelSheetDataModel), getDefineTemplateIdentifyCode());
    }
    
    /**
     * 判断类所定义的模板名称与传入的模板定义名称是否相同
     * 
     * @param excelDataModel
     * @return
     */
    public boolean isSameTemplateName(ExcelDataModel excelDataModel)
    {
        return SmallTool.isEqual(getTemplateName(excelDataModel), getDefineTemplateName());
    }
    
    /**
     * 判断类所定义的模板名称与传入的模板定义名称是否相同
     * 
     * @param excelSheetDataModel
     * @return
     */
    public boolean isSameTemplateName(ExcelSheetDataModel excelSheetDataModel)
    {
        return SmallTool.isEqual(getTemplateName(excelSheetDataModel), getDefineTemplateName());
    }
    
    /**
     * 判断类所配置的模板版本号与传入的模板定义版本号是否相同
     * 
     * @param excelDataModel
     * @return
     */
    public boolean isSameTemplateVersion(ExcelDataModel excelDataModel)
    {
        // Both ints are boxed for SmallTool.isEqual. A missing cell on the read side gives -1,
        // while a never-read definition stays 0, so those two cases compare as different.
        return SmallTool.isEqual(getTemplateVersion(excelDataModel), getDefineTemplateVersion());
    }
    
    /**
     * 判断类所配置的模板版本号与传入的模板定义版本号是否相同
     * 
     * @param excelSheetDataModel
     * @return
     */
    public boolean isSameTemplateVersion(ExcelSheetDataModel excelSheetDataModel)
    {
        return SmallTool.isEqual(getTemplateVersion(excelSheetDataModel), getDefineTemplateVersion());
    }
    
    /**
     * 判断类所定义的来源和传入的模板定义来源是否相同
     * 
     * @param excelDataModel
     * @return
     */
    public boolean isSameTemplateSource(ExcelDataModel excelDataModel)
    {
        return SmallTool.isEqual(getTemplateSource(excelDataModel), getDefineTemplateSource());
    }
    
    /**
     * 判断类所定义的来源和传入的模板定义来源是否相同
     * 
     * @param excelSheetDataModel
     * @return
     */
    public boolean isSameTemplateSource(ExcelSheetDataModel excelSheetDataModel)
    {
        return SmallTool.isEqual(getTemplateSource(excelSheetDataModel), getDefineTemplateSource());
    }
    
    /**
     * 获取定义的模板标识符
     * 
     * @return
     */
    public String getDefineTemplateIdentifyCode()
    {
        return defineTemplateIdentifyCode;
    }
    
    /**
     * 设置定义的模板标识符
     * 
     * @param defineTemplateIdentifyCode
     */
    public void setDefineTemplateIdentifyCode(String defineTemplateIdentifyCode)
    {
        // Setters replace the values read at construction, so later isSame checks compare against
        // the new values.
        this.defineTemplateIdentifyCode = defineTemplateIdentifyCode;
    }
    
    /**
     * 获取定义的模板名称
     * 
     * @return
     */
    public String getDefineTemplateName()
    {
        return defineTemplateName;
    }
    
    /**
     * 设置定义的模板名称
     * 
     * @param defineTemplateName
     */
    public void setDefineTemplateName(String defineTemplateName)
    {
        this.defineTemplateName = defineTemplateName;
    }
    
    /**
     * 获取定义的模板版本
     * 
     * @return
     */
    public int getDefineTemplateVersion()
    {
        return defineTemplateVersion;
    }
    
    /**
     * 设置定义的模板版本
     * 
     * @param defineTemplateVersion
     */
    public void setDefineTemplateVersion(int defineTemplateVersion)
    {
        this.defineTemplateVersion = defineTemplateVersion;
    }
    
    /**
     * 获取定义的来源系统或是应用
     * 
     * @return
     */
    public String getDefineTemplateSource()
    {
        return defineTemplateSource;
    }
    
    /**
     * 设置定义的来源系统或是应用
     * 
     * @param defineTemplateSource
     */
    public void setDefineTemplateSource(String defineTemplateSource)
    {
        this.defineTemplateSource = defineTemplateSource;
    }
    
    /**
     * 获取当前模板信息数据的初始化状态
     * @return
     */
    public boolean isInitialized()
    {
    	// True once construction completes, whether or not initTemplateDefineInfo found any data.
    	return this.isInitialized;
    }  
}
