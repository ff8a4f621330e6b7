// 任务列表：查询、新建、修改、删除任务模板；发布、重发任务，检查依赖，刷新实例
(function () {
	var ssId = $!{jsonFromObject(ssId)}, lastMonthDay = $!{jsonFromObject(lastMonthDay)};
	var freqs = $!{freqs}, tasks = $!{taskModel};
	var freqName = {}, pager = vine.pager(10, load);
	freqs.forEach(function (f) { freqName[f.code] = f.name; });
	function p(name, values) { return Object.assign({ f: '*.T0101.' + name, ssId: ssId }, values); }
	var name = vine.el('input', { placeholder: '任务名称' }), list = vine.el('div'), result = vine.el('div');
	var send = vine.form([['ttId', '任务', tasks.map(function (t) { return [t.ttId, t.ttName]; })], ['dataDate', '数据日期']]).fill({ dataDate: lastMonthDay });
	function load() {
		vine.get('getTaskList.ajax', p('query', { start: pager.start, limit: pager.limit, 'f.t.TT_NAME:like': name.value })).then(function (r) {
			r.datas.forEach(function (t) { t.freqName = freqName[t.frequency] || t.frequency; });
			list.replaceChildren(vine.table([['ttId', '任务编号'], ['ttName', '任务名称'], ['freqName', '频度'], ['flowId', '流程'], ['bankTree', '汇总关系'],
				['schedulerId', '调度'], ['offsetDay', '偏移天数']], r.datas, function (t) {
				return [vine.button('选择', function () { send.fill({ ttId: t.ttId }); }),
					vine.button('修改', function () { vine.run('modifyTaskPage.do', p('edit', { ttId: t.ttId })); }),
					vine.button('详情', function () { vine.get('taskInstanceById.ajax', p('taskInstanceById', { ttId: t.ttId })).then(vine.show); }),
					vine.button('删除', function () {
						if (confirm('删除任务' + t.ttId + '及其实例？')) vine.post('deleteTaskDo.ajax', p('delete', { ttId: t.ttId })).then(vine.show).then(load);
					})];
			}));
			pager.show(r.total);
		});
	}
	function task(url, name, values) { return vine.post(url, p(name, values)).then(vine.show, vine.show); }
	document.body.append(vine.taskTabs(ssId, '任务列表'), name, vine.button('查询', function () { pager.start = 0; load(); }),
		vine.button('新建任务', function () { vine.run('newTaskPage.do', p('new')); }), list,
		pager.el, vine.el('h4', { textContent: '发布' }), send,
		vine.button('发布', function () { var v = send.values(); task('sendTask.ajax', 'send', { taskTemplateId: v.ttId, dataDate: v.dataDate }); }),
		vine.button('重发', function () { var v = send.values(); task('reSendTask.ajax', 'send', { taskTemplateId: v.ttId, dataDate: v.dataDate }); }),
		vine.button('检查依赖', function () {
			vine.get('checkDefine.ajax', p('checkDefine', send.values())).then(function (rows) {
				result.replaceChildren(vine.table([['DEPEND_TYPE', '依赖类型'], ['FLAG_ID', '标识'], ['PARAM', '参数'], ['STATUS', '检查结果']], rows));
			});
		}),
		vine.button('刷新实例', function () { task('refreshTaskInstance.ajax', 'refreshTaskInstance', send.values()); }),
		result, vine.el('div', { id: 'taskForm' }));
	load();
})();
