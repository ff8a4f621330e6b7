// 任务实例面板：查询、删除、完成任务实例，查看其流程的动作与环节
(function () {
	var ssId = $!{jsonFromObject(ssId)}, templates = $!{jsonFromObject(templateIdAndNames)};
	var rows = [], pager = vine.pager(10, load);
	function p(name, values) { return Object.assign({ f: '*.T0101.' + name, ssId: ssId }, values); }
	var filter = vine.form([['f.i.TASK_TEMPLATE_ID:eq', '任务', [['', '全部']].concat(templates.map(function (t) { return [t.TT_ID, t.TT_NAME]; }))],
		['f.i.DATA_DATE:eq', '数据日期'], ['f.i.TASK_STATUS:eq', '状态', [['', '全部']].concat(['checking', 'sending', 'sent', 'timeout', 'exception', 'finish']
			.map(function (s) { return [s, s]; }))]]);
	var list = vine.el('div'), detail = vine.el('div', { id: 'flowChart' });
	function load() {
		vine.get('getTaskInstances.ajax', p('getTaskInstances', Object.assign({ start: pager.start, limit: pager.limit }, filter.values()))).then(function (r) {
			rows = r.taskInstances;
			list.replaceChildren(vine.table([['TASK_TEMPLATE_ID', '任务编号'], ['TT_NAME', '任务名称'], ['DATA_DATE', '数据日期'], ['TASK_STATUS', '状态'],
				['SEND_TIME', '发布时间'], ['END_TIME', '完成时间']], rows, function (i) {
				return [vine.el('input', { type: 'checkbox', className: 'pick', value: rows.indexOf(i) }),
					vine.button('流程动作', function () {
						vine.run('getFlowChart.do', p('getFlowChart', { ttName: i.TT_NAME, templateId: i.TASK_TEMPLATE_ID, ttId: i.TASK_TEMPLATE_ID, dataDate: i.DATA_DATE,
							instId: '', instName: '', reportId: '', flowId: i.FLOW_ID, noStepId: '', verifyStatus: '' }));
					}),
					vine.button('环节', function () {
						vine.get('getSteps.ajax', p('getSteps', { flowId: i.FLOW_ID, noStepId: '' })).then(function (steps) {
							detail.replaceChildren(vine.el('h4', { textContent: '环节' }),
								vine.table([['stepId', '环节'], ['stepName', '名称'], ['pageId', '页面'], ['autoStepFlag', '自动']], steps));
						});
					})];
			}));
			pager.show(r.total);
		});
	}
	function picked(name, question) {
		var keys = [].map.call(list.querySelectorAll('.pick:checked'), function (c) {
			return { taskTemplateId: rows[c.value].TASK_TEMPLATE_ID, dataDate: rows[c.value].DATA_DATE };
		});
		if (keys.length && confirm(question)) vine.postJson(name + '.ajax', p(name), keys).then(vine.show).then(load);
	}
	document.body.append(filter, vine.button('查询', function () { pager.start = 0; load(); }), list, pager.el,
		vine.button('删除所选', function () { picked('deleteTaskInstance', '删除所选实例及其报表状态？'); }),
		vine.button('完成所选', function () { picked('finishTaskInstance', '完成所选实例？'); }), detail);
	load();
})();
