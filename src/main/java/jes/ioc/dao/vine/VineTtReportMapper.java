/*
 * Deletes vine_tt_report rows by report id through a MyBatis annotation.
 */
package jes.ioc.dao.vine;

import org.apache.ibatis.annotations.Delete;

public interface VineTtReportMapper {
    @Delete("DELETE FROM vine_tt_report WHERE REPORT_ID = #{0}")
    int deleteTtReport(String reportId);
}
