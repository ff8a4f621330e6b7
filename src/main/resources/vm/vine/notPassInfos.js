// 流程动作：所请求流程的全部动作
(function () {
	var actions = $!{jsonFromObject(actionList)};
	var box = document.getElementById('flowChart') || document.body.appendChild(vine.el('div', { id: 'flowChart' }));
	box.replaceChildren(vine.el('h4', { textContent: '流程动作' }), vine.table([['actionId', '动作'], ['actionName', '名称'], ['fromStepId', '从环节'],
		['toStepId', '到环节'], ['statusAlias', '状态别名'], ['needLog', '记日志']], actions));
})();
