/*
 * MyBatis queries over jes_summary_rela for one summary id. One returns the leaf institutions,
 * meaning those that are no row's parent within the same summary; the other returns every
 * institution in that summary.
 */
package jes.subsystem.dao;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface SummaryRelaMapper {

	/**
	 * 汇总关系中不是任何机构上级的机构
	 */
	@Select("select r.INST_ID from jes_summary_rela r where r.SUMMARY_ID = #{0} and not exists "
			+ "(select 1 from jes_summary_rela c where c.SUMMARY_ID = r.SUMMARY_ID and c.PARENT_INST_ID = r.INST_ID)")
	List<String> getLeafNodeByTypeId(String summaryId);

	/**
	 * 汇总关系中的全部机构
	 */
	@Select("select INST_ID from jes_summary_rela where SUMMARY_ID = #{0}")
	List<String> getAllSubordinateInstId(String summaryId);
}
