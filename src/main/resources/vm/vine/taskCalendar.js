// 任务日历：按任务（期次范围）、数据日期或发布日期查询计划与已运行的期次
(function () {
	var ssId = $!{jsonFromObject(ssId)}, tasks = $!{jsonFromObject(taskInstances)} || [];
	var list = vine.el('div'), pager = vine.pager(20, load);
	function day(months) { var d = new Date(); d.setMonth(d.getMonth() + months); return d.toISOString().substring(0, 10); }
	var form = vine.form([['queryType', '查询方式', [['f.TASK_TEMPLATE_ID:eq', '按任务'], ['f.DATA_DATE:eq', '按数据日期'], ['f.SEND_TIME:like', '按发布日期']]],
		['task', '任务', tasks.map(function (t) { return [t.TT_ID, t.TT_NAME]; })], ['date', '日期'], ['beforeScope', '起始日期'], ['behindScope', '截止日期']]);
	form.fill({ queryType: 'f.TASK_TEMPLATE_ID:eq', task: (tasks[0] || {}).TT_ID, date: day(0), beforeScope: day(-3), behindScope: day(3) });
	function load() {
		var v = form.values();
		vine.get('queryTaskCalendar.ajax', { f: '*.0302.query', ssId: ssId, start: pager.start, limit: pager.limit, queryType: v.queryType,
			condition: v.queryType === 'f.TASK_TEMPLATE_ID:eq' ? v.task : v.date, beforeScope: v.beforeScope, behindScope: v.behindScope }).then(function (r) {
			list.replaceChildren(vine.table([['taskTemplateId', '任务编号'], ['dataDate', '数据日期'], ['preBeginTime', '计划发布日期'], ['isRun', '运行', true],
				['sendTime', '发布时间'], ['taskStatus', '状态']], r.taskCalendars));
			pager.show(r.total);
		}, vine.show);
	}
	document.body.append(vine.taskTabs(ssId, '任务日历'), form, vine.button('查询', function () { pager.start = 0; load(); }), list, pager.el);
	load();
})();
