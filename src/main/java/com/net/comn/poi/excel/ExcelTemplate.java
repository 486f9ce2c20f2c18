/*
 * Holds an Excel template's file location, the number of rows kept in memory during export (2000
 * unless changed), and the per-sheet templates keyed by sheet index. Constructors register the
 * given sheet templates, store the path after URL decoding, and then call the overridable
 * initTemplate hook. A path counts as valid only when it is non-empty. getTemplatePath, the
 * extension lookups and getTemplateInputStream all go through that check, so an empty path yields
 * null or the default value rather than an error.
 */
package com.net.comn.poi.excel;

import com.java.comn.util.FileUtil;
import com.java.comn.util.SmallTool;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Excel模板
 */
public class ExcelTemplate implements Serializable
{
	private static final long serialVersionUID = 1L;

	// 模板路径
	private String templatePath; 

	// 导出时留在内存中的行数,默认2000
	private int exportMemoryHoleRowCount = 2000;

	// 每个Sheet的模板信息, key=sheetIndex
	private Map<Integer, ExcelSheetTemplate> sheetTemplateMap = new HashMap<>();

	public ExcelTemplate()
	{
		// Passes a one-element array holding null, which addSheetTemplate skips, so no sheet is
		// registered. The String cast selects the String overload instead of the File one.
		this((String) null, new ExcelSheetTemplate[]
		{ null });
	}

	public ExcelTemplate(File templateFile, ExcelSheetTemplate... excelSheetTemplate)
	{
		this((String) null, excelSheetTemplate);
		// The path is set only for a regular file longer than 8 bytes. It is set after the
		// delegated constructor has already run initTemplate, so that hook does not see this path.
		if (templateFile != null && templateFile.isFile() && templateFile.length() > 8)
		{
			setTemplatePath(templateFile.getAbsolutePath());
		}
	}

	public ExcelTemplate(String templatePath, ExcelSheetTemplate... excelSheetTemplate)
	{
		super();
		if (excelSheetTemplate != null && excelSheetTemplate.length > 0)
		{
			for (ExcelSheetTemplate est : excelSheetTemplate)
			{
				addSheetTemplate(est);
			}
		}
		setTemplatePath(templatePath);
		// Runs last so an overriding subclass sees the sheet templates and the path set by this
		// constructor.
		initTemplate(this);
	}

	/**
	 * 初始化模板信息
	 */
	public void initTemplate(ExcelTemplate excelTemplate)
	{

	}

	/**
	 * 初始化实体对关联关系
	 */
	public void initInfoTemplate()
	{

	}

	/**
	 * 加入模板
	 * 
	 * @param excelSheetTemplate
	 * @return
	 */
	public ExcelTemplate addSheetTemplate(ExcelSheetTemplate excelSheetTemplate)
	{
		if (excelSheetTemplate != null)
		{
			// The key is the sheet index read now. A second template with the same index replaces
			// the first, and a later setSheetIndex does not re-key the entry.
			this.sheetTemplateMap.put(excelSheetTemplate.getSheetIndex(), excelSheetTemplate);
		}
		return this;
	}

	/**
	 * 设置模板路径, 路径会先经过URL解码
	 * 
	 * @param templatePath
	 */
	public void setTemplatePath(String templatePath)
	{
		this.templatePath = FileUtil.decodeUrlPath(templatePath);
	}

	/**
	 * 判断是否是有效(可以操作)的模板,判断依据:模板路径是否有值
	 * 
	 * @return
	 */
	public boolean isValidTemplate()
	{
		return !SmallTool.isEmpty(this.templatePath);
	}

	/**
	 * 返回模板路径, 如果判定不是有效的模板,则返回null
	 * 
	 * @return
	 */
	public String getTemplatePath()
	{
		if (!isValidTemplate())
		{
			return null;
		}
		return this.templatePath;
	}

	/**
	 * 获取模板文件拓展名,如果找不到,返回空字符串
	 * 
	 * @return
	 */
	public String getTemplateFileExtendName()
	{
		return getTemplateFileExtendName("");
	}

	/**
	 * 获取模板文件拓展名, 如果找不到则返回 defaultFileExtendName
	 * 
	 * @param defaultFileExtendName
	 * @return
	 */
	public String getTemplateFileExtendName(String defaultFileExtendName)
	{
		// getTemplatePath returns null for an invalid template, so the extension comes from that
		// null value.
		String fileExtendName = FileUtil.getFileExtendName(getTemplatePath());
		if (SmallTool.isEmpty(fileExtendName))
		{
			return defaultFileExtendName;
		}
		return fileExtendName;
	}

	/**
	 * 获取模板输入流, 先按文件路径获取, 获取不到再按资源路径获取, 出错时返回null
	 * 
	 * @return
	 */
	public InputStream getTemplateInputStream()
	{
		try
		{
			if (!isValidTemplate())
			{
				return null;
			}
			// Tries the path as a file first, then as a resource. Any exception produces null, and
			// the caller owns and must close the returned stream.
			InputStream in = FileUtil.getFileInStream(getTemplatePath());
			if (in != null)
			{
				return in;
			}
			in = FileUtil.getResourceStream(getTemplatePath());
			if (in != null)
			{
				return in;
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 获取对应索引的Sheet表模板
	 * 
	 * @param sheetIndex
	 * @return
	 */
	public ExcelSheetTemplate getSheetTemplate(int sheetIndex)
	{
		return this.sheetTemplateMap.get(sheetIndex);
	}

	/**
	 * @return the exportMemoryHoleRowCount
	 */
	public int getExportMemoryHoleRowCount()
	{
		return exportMemoryHoleRowCount;
	}

	/**
	 * @param exportMemoryHoleRowCount
	 *            the exportMemoryHoleRowCount to set
	 */
	public void setExportMemoryHoleRowCount(int exportMemoryHoleRowCount)
	{
		this.exportMemoryHoleRowCount = exportMemoryHoleRowCount;
	}

}
