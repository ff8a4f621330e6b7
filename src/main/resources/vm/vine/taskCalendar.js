// 任务日历：按任务（期次范围）、数据日期或发布日期查询计划与已运行的期次
(function () {
	var ssId = $!{jsonFromObject(ssId)}, tasks = $!{jsonFromObject(taskInstances)} || [];
	var start = 0, limit = 20, list = vine.el('div'), pager = vine.el('span');
	function day(months) { var d = new Date(); d.setMonth(d.getMonth() + months); return d.toISOString().substring(0, 10); }
	var form = vine.form([['queryType', '查询方式', [['f.TASK_TEMPLATE_ID:eq', '按任务'], ['f.DATA_DATE:eq', '按数据日期'], ['f.SEND_TIME:like', '按发布日期']]],
		['task', '任务', tasks.map(function (t) { return [t.TT_ID, t.TT_NAME]; })], ['date', '日期'], ['beforeScope', '起始日期'], ['behindScope', '截止日期']]);
	form.fill({ queryType: 'f.TASK_TEMPLATE_ID:eq', task: (tasks[0] || {}).TT_ID, date: day(0), beforeScope: day(-3), behindScope: day(3) });
	function load() {
		var v = form.values();
		vine.get('queryTaskCalendar.ajax', { f: '*.0302.query', ssId: ssId, start: start, limit: limit, queryType: v.queryType,
			condition: v.queryType === 'f.TASK_TEMPLATE_ID:eq' ? v.task : v.date, beforeScope: v.beforeScope, behindScope: v.behindScope }).then(function (r) {
			list.replaceChildren(vine.table([['taskTemplateId', '任务编号'], ['dataDate', '数据日期'], ['preBeginTime', '计划发布日期'], ['isRun', '运行', true],
				['sendTime', '发布时间'], ['taskStatus', '状态']], r.taskCalendars));
			pager.textContent = ' 第' + (start / limit + 1) + '页，共' + r.total + '条 ';
		}, vine.show);
	}
	function page(step) { start = Math.max(0, start + step * limit); load(); }
	document.body.append(vine.el('p', {}, [
			vine.el('a', { href: 'taskList.do?' + vine.params({ f: '*.T0101.query', ssId: ssId }), textContent: '任务列表' }), ' | ',
			vine.el('a', { href: 'taskInstanceList.do?' + vine.params({ f: '*.T0102.query', ssId: ssId }), textContent: '任务实例' }), ' | ',
			vine.el('b', { textContent: '任务日历' })]),
		form, vine.button('查询', function () { start = 0; load(); }), list,
		vine.button('上一页', function () { page(-1); }), pager, vine.button('下一页', function () { page(1); }));
	load();
})();
