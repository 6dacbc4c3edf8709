package com.dalsara.box.h3box.http;

/**
 * 网络路径
 */
public class HttpUrl {

	/**
	 * 查询图谱数据
	 */
	public static final String queryEcgChartDataByAnalysisId = "rest/health/queryEcgChartDataByAnalysisId/{0}";

}
