/*
 * Spring bean that copies the injected DataSource, wrapped in a JdbcTemplate, and the
 * ApplicationContext into static fields. Static code uses them to run SQL and look up beans. The
 * static getters and helpers work only after Spring has created and wired this bean.
 */
package jes.subsystem.s;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

/**
 * 供静态代码使用的JdbcTemplate与Spring容器
 */
@Repository
public class JdbcSupportDAO implements ApplicationContextAware {
	private static JdbcTemplate jdbcTemplate;
	private static ApplicationContext applicationContext;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		// Each injection builds a new template and replaces the static one.
		JdbcSupportDAO.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		JdbcSupportDAO.applicationContext = applicationContext;
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public static Object getServiceBean(String beanId) {
		// Throws when no bean has that id, as Spring's getBean does.
		return applicationContext.getBean(beanId);
	}

	/**
	 * @return 首行首列，无数据时为null
	 */
	public static String queryForString(String sql) {
		// The extractor reads only the first row's first column; any further rows and columns are
		// ignored.
		return jdbcTemplate.query(sql, new ResultSetExtractor<String>() {
			public String extractData(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getString(1) : null;
			}
		});
	}
}
