/*
 * Stores and checks a task template's dependencies. saveDependInfo batch-inserts one
 * vine_depend_info row per dependency, tagged with the task's subsystem, business type and
 * template id and marked 'TASK_TEMPLATE'. checkDepend fills each dependency type's SQL template
 * for a data date and passes only when every query returns rows. Reads and deletes go through
 * DependInfoDAO.
 */
package jes.ioc.s.vine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.DependInfoDAO;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.vine.entity.Task;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DependInfoService {
	private static final Logger logger=Logger.getLogger(DependInfoService.class);
	@Autowired
	private DependInfoDAO dependInfoDAO;
	/**
	 * The arrays are parallel: row i takes dependTypes[i] and flagIds[i]. The batch size is
	 * dependTypes.length, so flagIds must be at least that long, while params may be shorter.
	 */
	public int saveDependInfo(final String[] dependTypes,final String[] flagIds,final String[] params,Task task){
		final String ssId=String.valueOf(task.getSsId());
		final String busType=String.valueOf(task.getBusType());
		final String ttId=String.valueOf(task.getTtId());
		String insertSql="insert into"


				+ " vine_depend_info(SS_ID,BUS_TYPE,BUS_ID,FOR_WHAT,DEPEND_TYPE,FLAG_ID,PARAM) values(?,?,?,'TASK_TEMPLATE',?,?,?)";
		int[] result=JdbcSupportDAO.getJdbcTemplate().batchUpdate(SafeUtil.executeQuietly("insertSql", "insertSql",insertSql),new BatchPreparedStatementSetter(){

			@Override
			public void setValues(PreparedStatement ps, int i)throws SQLException {
				ps.setString(1, ssId);
				ps.setString(2, busType);
				ps.setString(3, ttId);
				ps.setString(4, dependTypes[i]);
				ps.setString(5, flagIds[i]);
				// If params runs out, the row gets an empty PARAM. For example, with 3 dependTypes
				// and 1 param, rows 1 and 2 store "".
				if(i>=params.length){
					ps.setString(6, "");
				}else{
					ps.setString(6, params[i]);
				}
			}

			@Override
			public int getBatchSize() {
				return dependTypes.length;
			}
			
		});
		// This is the number of batch statements, which equals dependTypes.length, not a count of
		// affected rows.
		return result.length;
	}
	public int deleteDependInfoByTtId(String ttId,String ssId){
		return dependInfoDAO.deleteDependInfo(ttId, ssId);
	}
	public List<Map<String,String>> getDependInfoList4TT(String ttId,String ssId){
		return getDependInfoList(ttId, ssId, "TASK_TEMPLATE");
	}
	public List<Map<String,String>> getDependInfoList(String busId,String ssId,String forWhat){
		return dependInfoDAO.dependInfoList(busId, ssId, forWhat);
	}
	public Map<String,String> getDependType(String dependType){
		return dependInfoDAO.getDependType(dependType);
	}
	/**
	 * An empty list returns true. The loop stops at the first dependency whose query finds no
	 * rows, or whose query throws, and returns false without checking the rest.
	 */
	public boolean checkDepend(List<Map<String,String>> dependInfos,String dataDate){
		for(Map<String,String> dependInfo:dependInfos){
			Map<String,String> dependType=getDependType(dependInfo.get("DEPEND_TYPE"));
			// FLAG_ID, the data date, and the data date's previous month and previous day periods
			// (from Frequence.prev()) are the values this dependency type's DEPEND_SQL template
			// can reference.
			String dependSql=StringUtil.makeTruthString(dependType.get("DEPEND_SQL"), new EasyMap().putValue("FLAG_ID", dependInfo.get("FLAG_ID"))
					.putValue("DATA_DATE", dataDate)
					.putValue("DATA_DATE.SQ_M", Frequence.getInstance(dataDate, FrequenceType.month).prev().getDataDate())
					.putValue("DATA_DATE.SQ_D", Frequence.getInstance(dataDate, FrequenceType.day).prev().getDataDate()));
			try {
				JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
				int result = SafeUtil.executeQuietly("jdbcTemplate.queryForList(dependSql).size();", "jdbcTemplate", jdbcTemplate, "dependSql", dependSql);
				// Any row returned counts as satisfied; only a zero-row result fails the
				// dependency.
				if(result==0){
					return false;
				}
			} catch (Exception e) {
				logger.warn("checkDepend()", e);
				return false;
			}
		}
		return true;
	}
}
