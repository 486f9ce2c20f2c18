/*
 * Holds paging state for one query: page size, current page, total record count, the fetched
 * page's list and how many page-number links to show. The setters clamp page size and page to at
 * least 1, and setTotalCount also moves the current page back to the last page. Call it after
 * setCurrentPage, or a later page number is not clamped.
 */
package com.java.comn.assist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页工具类
 * 如： new Paginate(20, 1).setTotalCount(202).getList()
 */
@SuppressWarnings("javadoc")
public class Paginate implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int currentPage = 1;
	private long totalCount;
	private int pageSize = 10;
	private List<?> list;
	private int pageListSize = 9;
	
	public Paginate() {
		super();
	}
	
	public Paginate(int pageSize, int currentPage) {
		super();
		this.setPageSize(pageSize);
		this.setCurrentPage(currentPage);
	}
	
	/**
	 * 获取开始索引
	 * @return
	 */
	public int getStartIndex() {
		// Zero-based offset of the page's first record: page 3 with size 20 gives 40.
		if(currentPage<1) this.currentPage = 1;
		return (this.getCurrentPage()-1) * this.getPageSize();
	}
	
	/**
	 * 获取结束索引
	 * @return
	 */
	public int getEndIndex() {
		// Exclusive end of the same range, page 3 with size 20 giving 60; it is not capped at the
		// total count.
		return this.getCurrentPage() * this.getPageSize();
	}
	
	/**
	 * 当前页码
	 * @return
	 */
	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * 设置当前页码
	 * @param currentPage
	 * @return
	 */
	public Paginate setCurrentPage(int currentPage) {
		if(currentPage<1) currentPage = 1;
		this.currentPage = currentPage;
		return this;
	}
	
	/**
	 * 获取最大页码
	 * @return
	 */
	public int getMaxPageNumber() {
		long totalCount = this.getTotalCount(); // 总记录数
		int pageSize = this.getPageSize(); // 每页显示数量
		
		// Ceiling of totalCount / pageSize: 202 records at 20 per page leave remainder 2, so 11
		// pages, and 0 records give 0. getPageSize keeps the divisor at least 1.
		if(totalCount%pageSize == 0) {
			return (int) (totalCount / pageSize);
		}
		return (int) (totalCount / pageSize + 1);
	}
	
	/**
	 * 获取记录总数
	 * @return
	 */
	public long getTotalCount() {
		return totalCount;
	}
	
	/**
	 * 设置记录总数
	 * @param totalCount
	 * @return
	 */
	public Paginate setTotalCount(long totalCount) {
		if(totalCount<0) totalCount = 0;
		this.totalCount = totalCount;
		int realMaxPage = this.getMaxPageNumber();
		// A page past the end moves to the last page, so page 15 with 202 records at 20 becomes
		// 11. With no records the maximum is 0 and the page is left as it is.
		if(realMaxPage>0 && this.currentPage > realMaxPage) {
			this.currentPage = realMaxPage;
		}else if(this.currentPage < 1) {
			this.currentPage = 1;
		}
		return this;
	}
	
	/**
	 * 获取每页的大小
	 * @return
	 */
	public int getPageSize() {
		if(this.pageSize<1) this.pageSize = 1;
		return pageSize;
	}
	
	/**
	 * 设置每页的大小
	 * @param pageSize
	 * @return
	 */
	public Paginate setPageSize(int pageSize) {
		if(pageSize<1) pageSize = 1;
		this.pageSize = pageSize;
		return this;
	}
	
	public List<?> getList() {
		return list;
	}
	public Paginate setList(List<?> list) {
		this.list = list;
		return this;
	}
	
	/**
	 * 是否存在上一页
	 * @return
	 */
	public boolean hasPrePage(){
		// Both checks are false for a page beyond the last one, and with 0 records there is
		// neither a previous nor a next page.
		if(this.getCurrentPage()>1 && this.getCurrentPage()<=this.getMaxPageNumber()){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否存在下一页
	 * @return
	 */
	public boolean hasNextPage(){
		if(this.getCurrentPage()<this.getMaxPageNumber() && this.getCurrentPage()>0){
			return true;
		}
		return false;
	}
	
	public int getPageListSize() {
		return pageListSize;
	}
	
	/**
	 * 设置分页数字的大小，<br>
	 *   例如pageListSize=9显示 1, 2, 3, 4, 5, 6, 7, 8, 9
	 * @param pageListSize
	 * @return
	 */
	public Paginate setPageListSize(int pageListSize) {
		this.pageListSize = pageListSize;
		return this;
	}

	/**
	 * 获取页数列表
	 * @return
	 */
	public List<Integer> getPageNumList() {
		List<Integer> pageNumSet = new ArrayList<>();
		int maxPageNumber = this.getMaxPageNumber();
		int pageListSize = this.getPageListSize();
		int currentPage = this.getCurrentPage();
		
		int minNavPageNumber = 0;
        int maxNavPageNumber = 0;
        
        // The window holds up to pageListSize numbers around the current page, shifted to end at
        // the last page near the end and to start at 1 near the start. With 11 pages and size 9,
        // page 6 gives 2..10, page 10 gives 3..11 and page 2 gives 1..9. With 0 pages the list is
        // empty.
        int pageListSizeHalf = pageListSize/2;
        if (currentPage + pageListSizeHalf > maxPageNumber) {
            maxNavPageNumber = maxPageNumber;
            minNavPageNumber = maxPageNumber - pageListSize + 1;
            if (minNavPageNumber < 1)
                minNavPageNumber = 1;
        } else {
        	maxNavPageNumber = currentPage + pageListSizeHalf;
        	minNavPageNumber = currentPage - (pageListSize - pageListSizeHalf) + 1;
        	if (minNavPageNumber < 1) {
        		maxNavPageNumber = maxNavPageNumber + minNavPageNumber * -1 + 1;
                if (maxNavPageNumber > maxPageNumber)
                    maxNavPageNumber = maxPageNumber;
                minNavPageNumber = 1;
            }
        }
        for(int i=minNavPageNumber; i<=maxNavPageNumber; i++){
        	pageNumSet.add(i);
        }
		return pageNumSet;
	}

}
