/*
 * Hands out file sequence numbers per template code and date, stored as formatted strings in
 * grzx_file_seq. getFileSeq is synchronized, so calls through this one bean cannot interleave
 * their read, update and insert steps.
 */
package jes.ioc.s.vine;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/** 
 * 功能：通用服务类
 */
@Service
public class VineCommonService {
	private static final Logger logger=Logger.getLogger(VineCommonService.class);

	/**
	 * 功能：获取报文文件序号
	 * @param ttObjCode 任务模版编码
	 * @param date 日期
	 * @param format 格式
	 * @return 返回序号字符串
	 */
	public synchronized String getFileSeq(String ttObjCode,String date,String format){
		String result="01";
		String sql="select SEQ from grzx_file_seq where tt_objcode = ? and DT = ?";
		List<Map<String,Object>> list=JdbcSupportDAO.getJdbcTemplate().queryForList(sql, ttObjCode,date);
		boolean exists=true;
		if(list.size()>0){
			Map<String,Object> map=list.get(0);
			if(null!=map.get("SEQ")&&!"".equals(map.get("SEQ"))){
				int seq=Integer.valueOf((String)map.get("SEQ"))+1;
				result=String.format(format,seq);
				String updateSql="update grzx_file_seq set SEQ = ? where TT_OBJCODE = ? and DT = ?";
				JdbcSupportDAO.getJdbcTemplate().update(updateSql, result, ttObjCode, date);
			}else{
				// A row whose SEQ is null or empty is not updated; a new row with "01" is inserted
				// instead.
				exists=false;
			}
		}else{
			exists=false;
		}
		if(!exists){
			String addSql="insert into grzx_file_seq(TT_OBJCODE,DT,SEQ) values(?,?,?)";
			JdbcSupportDAO.getJdbcTemplate().update(addSql, ttObjCode, date, result);
			// A new entry stores "01" but returns it reformatted. With "%03d", for example, the
			// caller gets "001".
			result=String.format(format,Integer.parseInt(result));
		}
		return result;
	}
	
	
}
