/*
 * Lists the summary types of one subsystem as column-name maps; #{0} binds the single ssId
 * argument.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface SummaryTypeMapper {

	@Select("select SUMMARY_ID, SUMMARY_NAME, SS_ID from jes_summary_type where SS_ID = #{0}")
	List<Map<String, Object>> getSummaryTypesBySsId(String ssId);
}
