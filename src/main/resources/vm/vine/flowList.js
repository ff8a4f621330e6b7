// 流程列表：查询、新增、修改、删除、下载流程，进入流程设计
(function () {
	var F = { f: 'BSYS.VINE0001' }, ssId = 'BSYS', pager = vine.pager(10, load);
	function p(values) { return Object.assign({}, F, values); }
	var name = vine.el('input', { placeholder: '流程名称' });
	var list = vine.el('div');
	var form = vine.form([['flowId', '流程编号'], ['flowName', '流程名称'], ['firstStep', '首环节']]);
	function load() {
		vine.get('queryFlowList.ajax', p({ start: pager.start, limit: pager.limit, 'f.FLOW_NAME:like': name.value })).then(function (r) {
			list.replaceChildren(vine.table([['flowId', '流程编号'], ['flowName', '流程名称'], ['firstStep', '首环节']], r.data, function (flow) {
				return [vine.el('input', { type: 'checkbox', value: flow.flowId, className: 'pick' }),
					vine.el('a', { textContent: '设计', href: 'flowDesign.do?' + vine.params(p({ ssId: ssId, flowId: flow.flowId, flowName: flow.flowName || '' })) }),
					vine.button('修改', function () { form.fill(flow); }),
					vine.button('删除', function () {
						if (confirm('删除流程' + flow.flowId + '？')) vine.post('delFlow.ajax', p({ ssId: ssId, flowId: flow.flowId })).then(load);
					})];
			}));
			pager.show(r.totalCount);
		});
	}
	function save(url) { vine.post(url, p(form.values())).then(vine.show).then(load); }
	document.body.append(vine.el('h3', { textContent: '流程列表' }), name, vine.button('查询', function () { pager.start = 0; load(); }),
		vine.button('下载所选', function () {
			var ids = [].map.call(document.querySelectorAll('.pick:checked'), function (c) { return c.value; });
			if (ids.length) location.href = 'downloadFlows.ajax?' + vine.params(p({ flowIds: ids.join(',') }));
		}), list, pager.el,
		vine.el('h4', { textContent: '新增 / 修改流程' }), form,
		vine.button('新增', function () { save('addNewFlow.ajax'); }), vine.button('修改', function () { save('modifyFlow.ajax'); }));
	load();
})();
