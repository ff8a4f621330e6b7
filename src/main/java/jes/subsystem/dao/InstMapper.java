/*
 * MyBatis mapper that reads every jes_inst row. The column aliases equal Inst's property names, so
 * each row maps onto one Inst.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.Inst;

import org.apache.ibatis.annotations.Select;

public interface InstMapper {

	@Select("select INST_ID instId, PARENT_INST_ID parentInstId, ENABLED enabled from jes_inst")
	List<Inst> getAllInst();
}
