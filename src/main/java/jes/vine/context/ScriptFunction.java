/*
 * Static helpers for scripts: info-level logging, plus JdbcTemplate and service-bean lookups
 * delegated to JdbcSupportDAO; the private constructor blocks instances.
 */
package jes.vine.context;

import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * @directions 脚本程序中，只需通过此类取出相应的方法、对象即可。
 */
public class ScriptFunction{
	private static final Logger logger = Logger.getLogger(ScriptFunction.class);
	private ScriptFunction(){}

	public static void _log(String info){
		logger.info(info);
	}

	public static JdbcTemplate _getJdbcTemplate(){
		return JdbcSupportDAO.getJdbcTemplate();
	}

	public static Object _getServiceBean(String id){
		return JdbcSupportDAO.getServiceBean(id);
	}
}
