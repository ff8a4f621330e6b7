-- Example subsystem "DIS" for the started program (see README): its task define, one flow,
-- institutions with a summary relation, report templates, a dependency type and a work calendar.
-- The status rows of its reports live in dis_task_inst_status. Running it again replaces it.
DELETE FROM vine_task_define WHERE SS_ID = 'DIS';
DELETE FROM vine_flow WHERE FLOW_ID = 'DIS_FLOW';
DELETE FROM vine_step WHERE FLOW_ID = 'DIS_FLOW';
DELETE FROM vine_action WHERE FLOW_ID = 'DIS_FLOW';
DELETE FROM jes_inst WHERE INST_ID IN ('HQ', 'B1', 'B2');
DELETE FROM jes_summary_type WHERE SS_ID = 'DIS';
DELETE FROM jes_summary_rela WHERE SUMMARY_ID = 'DIS_TREE';
DELETE FROM dis_template_info WHERE SS_ID = 'DIS';
DELETE FROM vine_depend_type WHERE DEPEND_TYPE = 'DIS_LOADED';
DELETE FROM jes_work_calendar WHERE SS_ID = 'DIS';

-- TASK_INSTANCE_SQL: ${REPORTID}, ${INSTID}, ${STEPINSTID} are bound per institution and report,
-- the other names are filled in as literals; write the VALUES list without spaces.
INSERT INTO vine_task_define (SS_ID, BUS_TYPE, FLOWS, BUS_DESC, BUSINESS_ONLY, REPORT_SQL, TASK_INSTANCE_SQL,
	DEL_TASK_INSTANCE_SQL, SELECT_INSTANCE_SQL, STEP_SWITCH_SQL) VALUES ('DIS', 'DIS', 'DIS_FLOW', '报表报送', 'N',
	'select TEMPLATE_ID REPORTKEY, TEMPLATE_NAME REPORTNAME from dis_template_info where SS_ID = ''DIS''',
	'insert into dis_task_inst_status(SS_ID,FLOW_ID,STEP_ID,REPORT_ID,INST_ID,STEP_INST_ID,DATA_DATE,STATUS,TT_ID,TT_STATUS,VERIFY_STATUS) values(${SSID},${FLOWID},${STEPID},${REPORTID},${INSTID},${STEPINSTID},${DATADATE},${STATUS},${TTID},${TTSTATUS},${VERIFYSTATUS})',
	'delete from dis_task_inst_status where TT_ID = ${ttId} and DATA_DATE = ${dataDate}',
	'select REPORT_ID, INST_ID from dis_task_inst_status where TT_ID = ${ttId} and DATA_DATE = ${dataDate}',
	'update dis_task_inst_status set STEP_ID = ''${nextStepId}'', STATUS = ''${statusAlias}'' where SS_ID = ''${ssId}'' and FLOW_ID = ''${flowId}'' and STEP_ID = ''${stepId}'' and REPORT_ID = ''${reportId}'' and INST_ID = ''${instId}'' and DATA_DATE = ''${dataDate}''');

INSERT INTO vine_flow VALUES ('DIS_FLOW', '报表报送流程', '1');
INSERT INTO vine_step (FLOW_ID, STEP_ID, STEP_NAME, PAGE_ID, AUTO_STEP_FLAG, URGED_FLAG, STEP_ORDER) VALUES
	('DIS_FLOW', '1', '填报', 'fill', 'N', 'N', 0),
	('DIS_FLOW', '2', '审核', 'audit', 'N', 'N', 1),
	('DIS_FLOW', '3', '完成', 'end', 'N', 'N', 2);
INSERT INTO vine_action (FLOW_ID, ACTION_ID, ACTION_NAME, FROM_STEP_ID, TO_STEP_ID, STATUS_ALIAS, NEED_LOG) VALUES
	('DIS_FLOW', 'submit', '提交', '1', '2', '已提交', 'Y'),
	('DIS_FLOW', 'pass', '审核通过', '2', '3', '已审核', 'Y'),
	('DIS_FLOW', 'back', '退回', '2', '1', '已退回', 'N');

INSERT INTO jes_inst (INST_ID, PARENT_INST_ID, ENABLED) VALUES ('HQ', NULL, 'Y'), ('B1', 'HQ', 'Y'), ('B2', 'HQ', 'Y');
INSERT INTO jes_summary_type VALUES ('DIS_TREE', '总分行', 'DIS');
INSERT INTO jes_summary_rela VALUES ('DIS_TREE', 'HQ', NULL), ('DIS_TREE', 'B1', 'HQ'), ('DIS_TREE', 'B2', 'HQ');
INSERT INTO dis_template_info VALUES ('DIS', 'R1', '资产负债表'), ('DIS', 'R2', '利润表');

-- a task may depend on the data of a template being loaded (a row of dis2_template_instance)
INSERT INTO vine_depend_type VALUES ('DIS_LOADED', '1', 'select TEMPLATE_ID from dis_template_info where SS_ID = ''DIS''',
	'select 1 from dis2_template_instance where TEMPLATE_ID = ''${FLAG_ID}'' and DATA_DATE = ''${DATA_DATE}''');
INSERT INTO jes_work_calendar VALUES ('DIS_CAL', '工作日历', 'DIS');
