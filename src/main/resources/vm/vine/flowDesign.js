// 流程设计：环节（节点）与动作（连线），动作的检查与触发器
(function () {
	var flowId = "$!{flowId}", flowName = "$!{flowName}", ssId = "$!{ssId}";
	var data = $!{jsonFromObject(data)};
	var F = { f: 'BSYS.VINE0001', flowId: flowId };
	function p(values) { return Object.assign({}, F, values); }
	var YN = [['N', '否'], ['Y', '是']], BA = [['B', '流转前'], ['A', '流转后']];
	var nodes = vine.el('div'), links = vine.el('div'), steps = vine.el('div'), actions = vine.el('div'), details = vine.el('div');

	function editable(rows, key, box, columns) {
		box.replaceChildren(vine.table(columns, [], null));
		rows.forEach(function (row, i) {
			var input = vine.el('input', { value: row[key] == null ? '' : row[key], onchange: function () { row[key] = input.value; } });
			box.firstChild.append(vine.el('tr', {}, columns.map(function (c) {
				return vine.el('td', {}, [c[0] === key ? input : String(row[c[0]] == null ? '' : row[c[0]])]);
			}).concat([vine.el('td', {}, [vine.button('移除', function () { rows.splice(i, 1); editable(rows, key, box, columns); })])])));
		});
	}
	function showNodes() { editable(data.nodeDataArray, 'text', nodes, [['id', '环节'], ['text', '名称'], ['loc', '位置']]); }
	function showLinks() { editable(data.linkDataArray, 'text', links, [['actionId', '动作'], ['from', '从'], ['to', '到'], ['text', '名称']]); }

	var stepForm = vine.form([['stepId', '环节编号'], ['stepName', '名称'], ['pageId', '页面'], ['autoStepFlag', '自动', YN], ['urgedFlag', '催办', YN], ['stepOrder', '顺序']]);
	// sync为true时，节点随已保存的环节刷新
	function loadSteps(sync) {
		vine.get('getStepList.ajax', F).then(function (r) {
			if (sync === true) {
				data.nodeDataArray = r.stepList.map(function (s) { return { id: s.stepId, key: s.stepId, text: s.stepName, loc: '' }; });
				showNodes();
			}
			steps.replaceChildren(vine.table([['stepId', '环节'], ['stepName', '名称'], ['pageId', '页面'], ['autoStepFlag', '自动'], ['stepOrder', '顺序']], r.stepList, function (s) {
				return [vine.button('编辑', function () { stepForm.fill(s); }),
					vine.button('删除', function () { vine.post('delStep.ajax', p({ stepId: s.stepId })).then(function () { loadSteps(true); }); })];
			}));
		});
	}

	var actionForm = vine.form([['actionId', '动作编号'], ['actionName', '名称'], ['fromStepId', '从环节'], ['toStepId', '到环节'],
		['statusAlias', '状态别名'], ['needMemo', '需备注', YN], ['needLog', '记日志', YN], ['actionIcon', '图标']]);
	// 连线总随已保存的动作刷新，保存连线不会删除新增的动作
	function loadActions() {
		vine.get('actionDetail.ajax', F).then(function (r) {
			data.linkDataArray = r.action.map(function (a) { return { actionId: a.actionId, from: a.fromStepId, to: a.toStepId, text: a.actionName }; });
			showLinks();
			actions.replaceChildren(vine.table([['actionId', '动作'], ['actionName', '名称'], ['fromStepId', '从'], ['toStepId', '到'], ['statusAlias', '状态别名'], ['needLog', '记日志']], r.action, function (a) {
				return [vine.button('编辑', function () { actionForm.fill(a); }),
					vine.button('检查与触发器', function () { showDetails(a); }),
					vine.button('删除', function () { vine.post('delAction.ajax', p({ actionId: a.actionId })).then(loadActions); })];
			}));
		});
	}

	// 一个动作的检查或触发器：列表、表单（可选Spring bean名）与增改删
	function part(action, title, urls, listKey, keyName, fields, beanField) {
		var box = vine.el('div'), form = vine.form(fields), q = p({ actionId: action.actionId });
		var beans = vine.el('datalist', { id: beanField + 'Beans' });
		form.querySelector('[name=' + beanField + ']').setAttribute('list', beans.id);
		vine.get(urls[4], F).then(function (r) {
			beans.replaceChildren.apply(beans, r.data.map(function (b) { return vine.el('option', { value: b.comboxId }); }));
		});
		function load() {
			vine.get(urls[0], q).then(function (r) {
				box.replaceChildren(vine.table(fields, r[listKey], function (row) {
					return [vine.button('编辑', function () { form.fill(row); }), vine.button('删除', function () {
						var del = {}; del[keyName] = row[keyName];
						vine.post(urls[3], Object.assign({}, q, del)).then(load);
					})];
				}));
			});
		}
		function save(url) { vine.post(url, Object.assign({}, form.values(), q)).then(vine.show).then(load); }
		load();
		return [vine.el('h4', { textContent: title }), box, form, beans,
			vine.button('新增', function () { save(urls[1]); }), vine.button('修改', function () { save(urls[2]); })];
	}
	function showDetails(action) {
		details.replaceChildren.apply(details, [vine.el('h3', { textContent: '动作 ' + action.actionId + ' ' + (action.actionName || '') })]
			.concat(part(action, '检查', ['checkList.ajax', 'addActionCheck.ajax', 'modifyActionCheck.ajax', 'delCheck.ajax', 'checkparamList.ajax'], 'checkList', 'checkId',
				[['checkId', '检查编号'], ['beforeAfter', '时机', BA], ['checkType', '类型', [['SQL', 'SQL'], ['JAVA', 'JAVA']]], ['checkParam', 'SQL或bean'], ['checkDesc', '未通过提示']], 'checkParam'))
			.concat(part(action, '触发器', ['triggerList.ajax', 'addActionTrigger.ajax', 'modifyActionTrigger.ajax', 'delTrigger.ajax', 'tiggerParamList.ajax'], 'triggerList', 'tiggerId',
				[['tiggerId', '触发器编号'], ['beforeAfter', '时机', BA], ['tiggerType', '类型', [['SQL', 'SQL'], ['SP', 'SP'], ['JAVA', 'JAVA'], ['SCRIPT', 'SCRIPT']]],
					['tiggerParams', '参数'], ['triggerInstance', '过程/bean/脚本']], 'triggerInstance')));
	}

	document.body.append(vine.el('h3', { textContent: ssId + ' 流程设计：' + flowName + '（' + flowId + '）' }),
		vine.el('h4', { textContent: '节点' }), nodes,
		vine.button('保存节点', function () {
			vine.postJson('modifyFlowNode.ajax', p({ delFlag: 'Y' }), data.nodeDataArray.map(function (n) { return { key: n.id, id: n.id, text: n.text }; }))
				.then(vine.show).then(loadSteps);
		}),
		vine.el('h4', { textContent: '连线' }), links,
		vine.button('保存连线', function () { vine.postJson('modifyFlowLink.ajax', p({ delFlag: 'Y' }), data.linkDataArray).then(loadActions); }),
		vine.el('h4', { textContent: '环节' }), steps, stepForm,
		vine.button('新增或保存', function () {
			vine.post('addNewStep.ajax', p(stepForm.values())).then(function (r) {
				vine.show(r.success); loadSteps(true);
			});
		}),
		vine.button('修改', function () { vine.post('modifyStep.ajax', p(stepForm.values())).then(vine.show).then(function () { loadSteps(true); }); }),
		vine.el('h4', { textContent: '动作' }), actions, actionForm,
		vine.button('新增连线动作', function () { vine.post('addNewAction.ajax', p(actionForm.values())).then(loadActions, vine.show); }),
		vine.button('新增', function () { vine.post('addOneAction.ajax', p(actionForm.values())).then(vine.show).then(loadActions); }),
		vine.button('修改', function () { vine.post('modifyAction.ajax', p(actionForm.values())).then(vine.show).then(loadActions); }),
		details, vine.el('p', {}, [vine.el('a', { href: 'testFlow.do?f=BSYS.VINE0001', textContent: '返回流程列表' })]));
	showNodes();
	loadSteps();
	loadActions();
})();
