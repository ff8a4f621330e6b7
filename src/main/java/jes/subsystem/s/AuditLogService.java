/*
 * Inserts one AuditLog row through the shared static JdbcTemplate and returns the update's row
 * count.
 */
package jes.subsystem.s;

import jes.pub.entity.AuditLog;

import org.springframework.stereotype.Service;

/**
 * 审计日志
 */
@Service
public class AuditLogService {

	public int addAuditLog(AuditLog auditLog) {
		// This depends on JdbcSupportDAO having received its DataSource. Until then the static
		// template is null.
		return JdbcSupportDAO.getJdbcTemplate().update(
				"insert into jes_audit_log(SS_ID,OPER_TYPE,OPER_OBJECT,OPER_OBJECT_KEY,OPER_CONTENT,OPER_USER,OPER_DATE_TIME) values(?,?,?,?,?,?,?)",
				auditLog.getSsId(), auditLog.getOperType(), auditLog.getOperObject(), auditLog.getOperObjectKey(),
				auditLog.getOperContent(), auditLog.getOperUser(), auditLog.getOperDateTime());
	}
}
