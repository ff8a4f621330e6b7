/*
 * Closes stale task instances on a schedule. Each template row is read, and templates with
 * FREQUENCY "L" are skipped. For the rest, a cutoff data date is found by stepping back a number
 * of periods from today in the template's frequency. Unfinished instances older than that cutoff
 * are marked finished, and the related status statistics are then deleted. A template's
 * AUTO_CLOSE_PERIOD overrides the job parameter, and a period of 0 leaves that template untouched.
 */
package jes.ioc.s.vine;

import httl.util.StringUtils;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.stereotype.Service;

@Service
public class VineTaskAutoCompletionService extends jes.pub.runtime.Runnable {

	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger(VineTaskAutoCompletionService.class);
	
	@Override
	public void run(String taskConfig) {

		String allTaskSql="select * from vine_task_template";
		List<Map<String,Object>>  allVineTasks = JdbcSupportDAO.getJdbcTemplate().queryForList(allTaskSql);
		if(null == allVineTasks || allVineTasks.isEmpty()){
			//no task configed;
			return ;
		}
		
		// A blank or "0" parameter keeps the job default at 0, so only templates with their own
		// close period are processed.
		Integer autoTaskPeriod = 0;
		if(StringUtils.isNotBlank(taskConfig)&&!"0".equals(taskConfig)){
			//if task has parameter
			autoTaskPeriod = getAutoCompletionFrequence(taskConfig);
		}
		String dataDate  = null;
		Frequence obj = null;
		FrequenceType frequenceType = null;
		Frequence oldfrequence = null;
		Integer period = 0;
		
		
		for(Map<String,Object> vineTask : allVineTasks){
			if("L".equals(String.valueOf(vineTask.get("FREQUENCY")))){
				continue;
			}
			// period is shared across iterations, so it is reset to the job default for each
			// template before any override.
			period = autoTaskPeriod;
			if(vineTask.containsKey("AUTO_CLOSE_PERIOD") && null != vineTask.get("AUTO_CLOSE_PERIOD")){
				String autoClosePeriod = vineTask.get("AUTO_CLOSE_PERIOD").toString();
				if(StringUtils.isNotBlank(autoClosePeriod)){
					// A non-numeric or negative override gives 0, which skips the template even
					// when the job default is non-zero.
					period = getAutoCompletionFrequence(autoClosePeriod);
				}
			}
			if(0!=period&&null!=vineTask.get("FREQUENCY")){
				String frequencyTypeStr = vineTask.get("FREQUENCY").toString();
				frequenceType = FrequenceType.getTypeByString(frequencyTypeStr);
				if(frequenceType==null)
				{
					// An unrecognised frequency string falls back to monthly.
					frequenceType = FrequenceType.month;
				}
				obj = Frequence.getInstance(DateUtil.getToday(), frequenceType);
				oldfrequence = obj.prev(period);
				dataDate = oldfrequence.getDataDate();
				String taskTemplateId=vineTask.get("TT_ID").toString();
				String finTime = DateUtil.formatDateTime(DateTime.now(), "yyyy-MM-dd HH:mm:ss");
				String sql="update vine_task_instance set TASK_STATUS='finish',END_TIME=? where TASK_TEMPLATE_ID=? and TASK_STATUS <> 'finish' and DATA_DATE<?";
				int updateCount = JdbcSupportDAO.getJdbcTemplate().update(sql,new Object[]{finTime , taskTemplateId,dataDate});
				//==finish the task. delete statistical data from DIS2_STATUS_STATISTICS
				if(updateCount>0){
					// The cleanup runs only when this update changed rows. It then covers every
					// finished instance of the template before the cutoff, not only the ones just
					// closed.
					clearDis2StatusStatistics4FinishedTask(taskTemplateId,dataDate);
				}
			}
		}
	}

	
	/**
	 * Returns 0 for unparsable or negative input: "3" gives 3, while "-1" and "abc" both give 0.
	 */
	private Integer getAutoCompletionFrequence(String frequenceStr){
		Integer frequence = 0;
		try{
			frequence = Integer.parseInt(frequenceStr);
			if(frequence.intValue()<0){
				return 0;
			}
		}catch(NumberFormatException e){

			return 0;
		}
		return frequence;
	}
	
	/**
	 * delete dis2 status statistics data for finished tasks
	 */
	private void clearDis2StatusStatistics4FinishedTask(String taskTemplateId,String completionDate) {
		try{
			String dis2StatusStatisticsClearSql="delete FROM dis2_status_statistics WHERE EXISTS "
					+ "(select 1 from (" 
					+ " SELECT dti.* FROM dis2_template_instance dti"
					+ " inner join vine_task_instance vti on vti.DATA_DATE=dti.DATA_DATE and vti.TASK_TEMPLATE_ID=dti.tt_id and vti.TASK_STATUS='finish'"
					+ " and vti.TASK_TEMPLATE_ID=? and vti.DATA_DATE<?"
					+ " ) temptb where DIS2_STATUS_STATISTICS.TEMPLATE_ID = temptb.TEMPLATE_ID and DIS2_STATUS_STATISTICS.DATA_DATE=temptb.DATA_DATE)";
			JdbcSupportDAO.getJdbcTemplate().update(dis2StatusStatisticsClearSql,new Object[]{taskTemplateId,completionDate});
		}catch(Exception e){

			// The exception is logged and not rethrown, so instances already marked finished stay
			// that way.
			logger.error("function [clearDis2StatusStatistics4FinishedTask] have Exception :"+e);
		}
	}
}
