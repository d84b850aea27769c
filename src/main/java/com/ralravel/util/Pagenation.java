/*
 * Holds paging state for a list of records addressed by a zero-based record offset (start), and
 * builds HTML or plain-text pager fragments from it. Every render method first calls
 * numberRangeCheck, which derives pageCount and currentPage from recordCount, pageSize and start,
 * and pulls start back when it overshoots. Callers therefore set those three values and then
 * render. Link builders turn a page number into an offset as (page - 1) * pageSize. They attach it
 * as a path segment or a start query parameter on pageHref, or as the last argument of a
 * JavaScript call for popups. calculate fills previous, next and last, which
 * calculateEllipsisPreviousNext reads.
 */
package com.ralravel.util;

public class Pagenation {
	private long pageCount;// 总页数
	private long currentPage;// 当前页码
	private long recordCount;// 总记录数
	private long start;// 开始记录数
	private long end;// 结束记录数
	private int pageSize;// 每页记录数
	private long previous;// 上一页
	private long next;// 下一页
	private long last;// 最后一页
	private String pageHref;// 页码点击链接
	private String popupFunc;// 弹出层处理的js函数
	private String popupParams;// 弹出层处理的js函数参数
	private String previousNextBlock;

	/**
	 * Width of the page-number window: the Google-style and simple pagers show up to SPACE pages
	 * before the current one and SPACE - 1 after it, while the ellipsis pager shows SPACE - 1 on
	 * each side.
	 */
	private final int SPACE = 5;// 设置前后页码个数

	public void setPopupFunc(String popupFunc) {
		this.popupFunc = popupFunc;
	}

	public void setPopupParams(String popupParams) {
		this.popupParams = popupParams;
	}

	public String getPreviousNextBlock() {
		return previousNextBlock;
	}

	public void setPreviousNextBlock(String previousNextBlock) {
		this.previousNextBlock = previousNextBlock;
	}

	public void setPageHref(String pageHref) {
		this.pageHref = pageHref;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	/**
	 * Computes the exclusive end offset of the current page on each call, caps it at recordCount
	 * and stores it in end; start 20, pageSize 10 and recordCount 23 give 23 rather than 30.
	 */
	public long getEnd() {
		if (this.start + this.pageSize < this.recordCount) {
			this.end = this.start + this.pageSize;
		} else {
			this.end = this.recordCount;
		}
		return end;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getPageCount() {
		return pageCount;
	}

	public void setPageCount(long pageCount) {
		this.pageCount = pageCount;
	}

	public long getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(long currentPage) {
		this.currentPage = currentPage;
	}

	public long getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(long recordCount) {
		this.recordCount = recordCount;
	}

	public long getPrevious() {
		return previous;
	}

	public void setPrevious(long previous) {
		this.previous = previous;
	}

	public long getNext() {
		return next;
	}

	public void setNext(long next) {
		this.next = next;
	}

	public long getLast() {
		return last;
	}

	public void setLast(long last) {
		this.last = last;
	}

	/**
	 * Turns the range-checked state into record offsets for the previous, next and last pages,
	 * forcing each to 0 when it falls outside 0 to recordCount - 1; recordCount 23, pageSize 10
	 * and start 10 yield previous 0, next 20 and last 20.
	 */
	public void calculate() {
		this.numberRangeCheck();
		// 计算上一页的页码
		this.previous = this.start - this.pageSize;
		if (this.previous < 0 || recordCount <= previous) {
			this.previous = 0;
		}
		// 计算下一页的页码
		this.next = this.start + this.pageSize;
		// On the final page start + pageSize passes the last record, so next falls back to the
		// current page's own offset; start 20 with 23 records keeps next at 20.
		if (this.next > (recordCount - 1)) {
			this.next = (currentPage - 1) * this.pageSize;
		}
		if (this.next < 0 || recordCount <= next) {
			this.next = 0;
		}
		// 计算最后一页的页码
		this.last = this.pageCount == 0 ? 0 : (this.pageCount - 1) * this.pageSize;
		if (this.last < 0 || recordCount <= last) {
			this.last = 0;
		}
	}

	/** 计算分页块 **/
	public String calculateGooglePage() {
		this.numberRangeCheck();// 数据校验并初始化
		StringBuffer gPages = new StringBuffer("<div id=\"page_numbers\">");
		// A single page or an empty list renders only the empty wrapper div.
		if (pageCount > 1) {
			if (currentPage > 1) {
				gPages.append(this.getGLink(currentPage - 1, "上一页"));
			}
			// Up to SPACE earlier pages are listed, skipping numbers below 1, so with currentPage
			// 3 only pages 1 and 2 appear.
			for (long i = currentPage - SPACE; i < currentPage; i++) {
				if (i > 0)
					gPages.append(this.getGLink(i, String.valueOf(i)));
			}
			gPages.append(this.getGLinkCurrent(currentPage, String.valueOf(currentPage)));
			// Later pages stop at pageCount; currentPage 7 of 9 lists 8 and 9.
			for (long i = currentPage + 1; i < currentPage + SPACE; i++) {
				if (i <= pageCount)
					gPages.append(this.getGLink(i, String.valueOf(i)));
			}
			if (currentPage < pageCount) {
				gPages.append(this.getGLink(currentPage + 1, "下一页"));
			}
		}
		gPages.append("</div>");
		return gPages.toString();
	}

	/**
	 * Renders a record-range caption, the total count and previous/next links, showing the
	 * previous or next label as plain text at either end; the links use the path-style URLs of
	 * getGLink.
	 */
	public String calculatePager() {
		this.numberRangeCheck();// 数据校验并初始化
		StringBuffer gPages = new StringBuffer("<div id=\"page_numbers\">");
		if (pageCount > 1) {
			// The shown range is capped at recordCount, so start 20, pageSize 10 and 23 records
			// show 21-23.
			long currentCount = this.start + this.pageSize;
			if (currentCount > this.recordCount) {
				currentCount = this.recordCount;
			}
			gPages.append("<span style=\"margin-right:10px;\">").append(this.start + 1).append("-").append(currentCount).append("</span>");
			gPages.append("<span style=\"margin-right:25px;\">").append("共").append(this.recordCount).append("条记录</span>");
			if (currentPage > 1) {
				gPages.append(this.getGLink(currentPage - 1, "上一页"));
			} else {
				gPages.append("<span style=\"margin-right:2px;\">").append("上一页").append("</span>");
			}
			gPages.append("<span style=\"margin-right:2px;\">").append("|").append("</span>");
			if (currentPage < pageCount) {
				gPages.append(this.getGLink(currentPage + 1, "下一页"));
			} else {
				gPages.append("<span>").append("下一页").append("</span>");
			}
		}
		gPages.append("</div>");
		return gPages.toString();
	}

	/**
	 * 简单页码
	 * 
	 * @return 简单的页码
	 */
	public String calculateSimplePager() {
		this.numberRangeCheck();// 数据校验并初始化
		StringBuffer gPages = new StringBuffer();
		// Unlike the Google pager, this returns bare links and a strong-marked current page with
		// no wrapper, and an empty string for one page or none.
		if (pageCount > 1) {
			for (long i = currentPage - SPACE; i < currentPage; i++) {
				if (i > 0)
					gPages.append(this.getSimpleGLink(i, String.valueOf(i)));
			}
			gPages.append(this.getSimpleGLinkCurrent(currentPage));
			for (long i = currentPage + 1; i < currentPage + SPACE; i++) {
				if (i <= pageCount)
					gPages.append(this.getSimpleGLink(i, String.valueOf(i)));
			}
		}
		return gPages.toString();
	}

	/**
	 * 简单的上一页和下一页
	 */
	public String calculateSimplePreviousNext() {
		this.numberRangeCheck();// 数据校验并初始化
		StringBuffer gPages = new StringBuffer();
		if (pageCount > 1) {
			if (currentPage > 1) {
				gPages.append(this.getSimpleGLink(currentPage - 1, "上一页"));
			} else {
				gPages.append("上一页");
			}
			gPages.append(" | ");
			if (currentPage < pageCount) {
				gPages.append(this.getSimpleGLink(currentPage + 1, "下一页"));
			} else {
				gPages.append("下一页");
			}
		}
		return gPages.toString();
	}

	/**
	 * 简单 超链接
	 * 
	 * @return 简单 超链接
	 */
	private String getSimpleGLink(long pageNo, String text) {
		StringBuffer gLink = new StringBuffer();
		// The offset follows a literal &start=, so pageHref must already carry a query string for
		// the parameter to be read as one.
		gLink.append("<a class=\"pager-page\" href=\"").append(pageHref).append("&start=").append((pageNo - 1) * pageSize).append("\">");
		gLink.append(text).append("</a>");
		return gLink.toString();
	}

	/**
	 * 关联当前链接
	 */
	public String getCurrentPageLink() {
		StringBuffer link = new StringBuffer(pageHref);
		// Picks ? or & depending on whether pageHref already has a query string, and uses
		// currentPage as last set by numberRangeCheck, which this method does not run itself.
		if (link.indexOf("?") == -1)
			link.append("?start=").append((currentPage - 1) * pageSize);
		else
			link.append("&start=").append((currentPage - 1) * pageSize);
		return link.toString();
	}

	/**
	 * 计算 弹出层 页码（上一页 | 下一页）
	 */
	public String calculatePopupPreviousNext() {
		this.numberRangeCheck();// 数据校验并初始化
		StringBuffer gPages = new StringBuffer();
		if (pageCount > 1) {
			if (currentPage > 1) {
				gPages.append(this.getPopupLink(currentPage - 1, "« 上一页"));
			} else {
				gPages.append("« 上一页");
			}
			gPages.append(" | ");
			if (currentPage < pageCount) {
				gPages.append(this.getPopupLink(currentPage + 1, "下一页 »"));
			} else {
				gPages.append("下一页 »");
			}
		}

		return gPages.toString();
	}

	private String getPopupLink(long pageNo, String text) {
		StringBuffer gLink = new StringBuffer();
		// Builds onclick="popupFunc(popupParams,offset)" and drops popupParams and its comma when
		// null; function load with params 3 on page 2 of size 10 gives load(3,10).
		gLink.append("<a href=\"javascript:void(0);\" onclick=\"").append(this.popupFunc).append("(").append(popupParams == null ? "" : popupParams + ",")
				.append(((pageNo - 1) * pageSize)).append(")").append("\">");
		gLink.append(text).append("</a>");
		return gLink.toString();
	}

	/**
	 * 简单 当前页码，用<strong>做了标记
	 */
	private String getSimpleGLinkCurrent(long pageNo) {
		StringBuffer gLink = new StringBuffer();
		gLink.append("<strong>").append(pageNo).append("</strong>");
		return gLink.toString();
	}

	/**
	 * 超链接
	 */
	private String getGLink(long pageNo, String text) {
		StringBuffer gLink = new StringBuffer();
		// Path-style link: the offset goes after a slash, so pageHref /list with page 3 and size
		// 10 gives /list/20.
		gLink.append("<span style=\"margin-right:2px;\">").append("<a href=\"").append(pageHref).append("/").append((pageNo - 1) * pageSize)
				.append("\">");
		gLink.append(text).append("</a>").append("</span>");
		return gLink.toString();
	}

	/**
	 * 当前页码，用 page_current 样式做了标记
	 */
	private String getGLinkCurrent(long pageNo, String text) {
		StringBuffer gLink = new StringBuffer();
		// The current page is still a link to its own offset, wrapped in the page_current span.
		gLink.append("<a href=\"").append(pageHref).append("/").append((pageNo - 1) * pageSize).append("\">");
		gLink.append("<span class=\"button page_current\">").append(text).append("</span>").append("</a> ");
		return gLink.toString();
	}

	/**
	 * 省略号分页中的页码链接
	 */
	private String getSimpleEllipsisLink(long pageNo, String text) {
		StringBuffer ellipsisLink = new StringBuffer();
		// Chooses ? or & so the start parameter joins pageHref's query string whether or not it
		// already has one.
		ellipsisLink.append("<a class=\"pager-page\" href=\"").append(pageHref).append((pageHref.indexOf("?") == -1 ? "?" : "&"))
				.append("start=").append((pageNo - 1) * pageSize).append("\">");
		ellipsisLink.append(" ").append(text).append("</a>");
		return ellipsisLink.toString();
	}

	/**
	 * 当前页码，用<strong>做了标记
	 */
	private String getSimpleEllipsisLinkCurrent(long pageNo) {
		StringBuffer ellipsisLink = new StringBuffer();
		ellipsisLink.append("<strong>").append(" ").append(pageNo).append("</strong>");
		return ellipsisLink.toString();
	}

	/**
	 * 带省略号的页码，前后超出范围时以 "..." 表示
	 */
	public String calculateEllipsisPager() {
		this.numberRangeCheck();// 数据校验并初始化;
		StringBuffer pages = new StringBuffer();
		if (pageCount > 1) {
			// A leading ellipsis appears once page 1 falls outside the window, i.e. from
			// currentPage 6 on, because the loop below starts at currentPage - SPACE + 1.
			if (currentPage - SPACE > 0)
				pages.append("... ");
			for (long i = currentPage - SPACE + 1; i < currentPage; i++) {
				if (i > 0)
					pages.append(this.getSimpleEllipsisLink(i, String.valueOf(i)));
			}
			pages.append(this.getSimpleEllipsisLinkCurrent(currentPage));
			for (long i = currentPage + 1; i < currentPage + SPACE; i++) {
				if (i <= pageCount)
					pages.append(this.getSimpleEllipsisLink(i, String.valueOf(i)));
			}
			// The trailing ellipsis appears only when pages beyond currentPage + SPACE - 1 exist;
			// currentPage 3 of 10 shows pages up to 7 and then the ellipsis.
			if (currentPage + SPACE - 1 < pageCount)
				pages.append(" ...");
		}
		return pages.toString();
	}

	/**
	 * 上一页 | 下一页 链接，首页和末页时对应一侧只显示文字
	 */
	public String calculateEllipsisPreviousNext() {
		this.numberRangeCheck();// 数据校验并初始化;
		StringBuffer previousNext = new StringBuffer();
		if (pageCount > 1) {
			// Reads the previous and next fields filled by calculate(), which this method does not
			// call, so calculate() must run after start is set. The first page is detected by
			// start == 0 and the last by currentPage == pageCount.
			if (start == 0) {
				previousNext.append("上一页").append(" | ");
				previousNext.append("<a class=\"pager-page\" accesskey=\"n\" href=\"").append(pageHref)
						.append((pageHref.indexOf("?") == -1 ? "?" : "&")).append("start=").append(next).append("\">下一页</a>");
			} else if (currentPage == pageCount) {
				previousNext.append("<a class=\"pager-page\" accesskey=\"p\" href=\"").append(pageHref).append((pageHref.indexOf("?") == -1 ? "?" : "&"))
						.append("start=").append(previous).append("\">上一页</a>").append(" | ");
				previousNext.append("下一页");
			} else {
				previousNext.append("<a class=\"pager-page\" accesskey=\"p\" href=\"").append(pageHref).append((pageHref.indexOf("?") == -1 ? "?" : "&"))
						.append("start=").append(previous).append("\">上一页</a>").append(" | ");
				previousNext.append("<a class=\"pager-page\" accesskey=\"n\" href=\"").append(pageHref).append((pageHref.indexOf("?") == -1 ? "?" : "&"))
						.append("start=").append(next).append("\">下一页</a>");
			}
		}
		return previousNext.toString();
	}

	/**
	 * Derives pageCount as recordCount / pageSize rounded up, so pageSize must be nonzero or the
	 * modulo throws ArithmeticException. A start at or beyond recordCount moves back one page,
	 * clamped at 0; 23 records, size 10 and start 30 become start 20 on page 3. An empty list
	 * resets currentPage and start to 0; otherwise currentPage is start / pageSize + 1, counting
	 * from 1.
	 */
	public void numberRangeCheck() {
		if (recordCount % pageSize == 0) {
			this.pageCount = recordCount / pageSize;
		} else {
			this.pageCount = recordCount / pageSize + 1;
		}
		if (recordCount <= start) {
			this.start -= pageSize;
			if (start < 0) {
				start = 0;
			}
		}
		if (this.pageCount == 0) {
			this.currentPage = 0;
			this.start = 0;
		} else {
			this.currentPage = this.start / this.pageSize + 1;
		}
	}
}
