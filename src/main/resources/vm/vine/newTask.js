// 新建任务（modifyTask.js引入本脚本，以ttId请求时为修改任务）：模板、报表与依赖
(function () {
	var m = { ssId: $!{jsonFromObject(ssId)}, freqs: $!{jsonFromObject(freqs)}, flows: $!{jsonFromObject(flows)},
		summaryTypes: $!{jsonFromObject(summaryTypes)}, busTypes: $!{jsonFromObject(busTypes)}, reportList: $!{jsonFromObject(reportList)},
		dependList: $!{jsonFromObject(dependList)}, dependInfoList: $!{jsonFromObject(dependInfoList)}, workCalendars: $!{jsonFromObject(workCalendars)}, currentUser: $!{jsonFromObject(currentUser)} };
	var ttId = (vine.args || {}).ttId;
	function opts(rows, value, text) { return (rows || []).map(function (r) { return [r[value], r[text]]; }); }
	var form = vine.form([['busType', '业务类型', opts(m.busTypes, 'busType', 'busDesc')], ['ttId', '任务编号'], ['ttName', '任务名称'],
		['frequency', '频度', opts(m.freqs, 'code', 'name')], ['flowId', '流程', opts(m.flows, 'flowId', 'flowName')],
		['bankTreeType', '下发机构', [['0', '全部机构'], ['1', '汇总关系的机构']]], ['bankTree', '汇总关系', opts(m.summaryTypes, 'SUMMARY_ID', 'SUMMARY_NAME')],
		['schedulerId', '调度', [['1', '手工发布'], ['2', '自动发布']]], ['offsetDay', '偏移天数'], ['startTime', '发布时间(HH:mm)'],
		['timeoutTime', '依赖检查截止(HH:mm)'], ['delayBuffer', '截止(天数 HH:mm)'], ['warnBuffer', '预警(天数 HH:mm)'], ['alertBuffer', '告警(天数 HH:mm)'],
		['validDate', '生效日期'], ['invalidDate', '失效日期'], ['calendarId', '工作日历', [['', '']].concat(opts(m.workCalendars, 'CALENDAR_ID', 'CALENDAR_NAME'))],
		['writeScope', '填报范围'], ['ttDesc', '说明'], ['reportIds', '报表', opts(m.reportList, 'REPORTKEY', 'REPORTNAME'), true]]);
	form.fill({ busType: m.busTypes[0].busType, offsetDay: 1, schedulerId: '1', bankTreeType: '0' });
	var depends = vine.el('div');
	function addDepend(info) {
		var row = vine.form([['dependTypes', '依赖类型', opts(m.dependList, 'DEPEND_TYPE', 'DEPEND_TYPE')], ['flagIds', '标识'], ['params', '参数']]);
		var flags = vine.el('datalist', { id: 'flagIds' + Date.now() + depends.children.length });
		row.querySelector('[name=flagIds]').setAttribute('list', flags.id);
		function loadFlags() {
			var type = m.dependList.filter(function (d) { return d.DEPEND_TYPE === row.values().dependTypes; })[0];
			if (type && type.FLAG_ID_SQL) vine.get('flagIdList.ajax', { f: '*.T0101', sql: type.FLAG_ID_SQL }).then(function (rows) {
				flags.replaceChildren.apply(flags, rows.map(function (r) { return vine.el('option', { value: r[Object.keys(r)[0]] }); }));
			});
		}
		row.querySelector('[name=dependTypes]').addEventListener('change', loadFlags);
		row.fill({ dependTypes: info.DEPEND_TYPE || (m.dependList[0] || {}).DEPEND_TYPE, flagIds: info.FLAG_ID, params: info.PARAM });
		row.append(flags, vine.button('移除', function () { row.remove(); }));
		depends.append(row);
		loadFlags();
	}
	(m.dependInfoList || []).forEach(addDepend);
	function save() {
		var values = Object.assign(form.values(), { ssId: m.ssId, dependTypes: [], flagIds: [], params: [] });
		[].forEach.call(depends.children, function (row) {
			var v = row.values();
			values.dependTypes.push(v.dependTypes);
			values.flagIds.push(v.flagIds);
			values.params.push(v.params);
		});
		vine.get('checkHasSameReport.ajax', { f: '*.T0101.checkHasSameReport', summaryId: values.bankTree, ttId: values.ttId, reportIds: values.reportIds, ssId: m.ssId })
			.then(function (same) {
				if (same > 0 && !confirm(same + '张报表已用于同一汇总关系的其他任务，仍然保存？')) return;
				return vine.post(ttId ? 'modifyTaskDo.ajax' : 'newTaskDo.ajax', Object.assign(values, { f: ttId ? '*.T0101.edit' : '*.T0101.save' })).then(function (r) {
					alert(r.msg);
					if (r.success) location.reload();
				});
			}).catch(vine.show);
	}
	var box = document.getElementById('taskForm') || document.body.appendChild(vine.el('div'));
	box.replaceChildren(vine.el('h3', { textContent: (ttId ? '修改任务' : '新建任务') + (m.currentUser ? '（' + m.currentUser + '）' : '') }), form, vine.el('h4', { textContent: '依赖' }), depends,
		vine.button('添加依赖', function () { addDepend({}); }), vine.button('保存', save), vine.button('关闭', function () { box.replaceChildren(); }));
	if (ttId) vine.get('taskInstanceById.ajax', { f: '*.T0101.taskInstanceById', ttId: ttId }).then(function (task) {
		task.reportIds = m.reportList.filter(function (r) { return r.ISCHECKED === 'Y'; }).map(function (r) { return r.REPORTKEY; });
		form.fill(task).querySelector('[name=ttId]').readOnly = true;
	});
})();
