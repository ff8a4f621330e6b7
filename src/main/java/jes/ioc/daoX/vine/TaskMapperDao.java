/*
 * MyBatis mapper that reads every row of vine_task_template, mapping each through the
 * BaseResultMap result map into a Task.
 */
package jes.ioc.daoX.vine;

import java.util.List;

import jes.vine.entity.Task;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface TaskMapperDao {
	
	@Select("select * from vine_task_template ")
	@ResultMap("BaseResultMap")
	public List<Task> getAllTask();
	
}
